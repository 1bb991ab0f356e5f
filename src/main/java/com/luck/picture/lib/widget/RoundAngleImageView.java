/*
 * ImageView that draws itself into an offscreen ARGB bitmap, erases the chosen corners, then draws
 * the result onto the real canvas. Each corner gets its own radius from XML attributes. If all
 * four are zero, the shared roundSize is used, and without attributes every radius is ROUND_COMMON
 * density-independent pixels. Each corner can be turned off with a boolean attribute. Each erased
 * shape is the area between the square corner and a quarter circle of that radius.
 */
package com.luck.picture.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aldatro.video.R;

@SuppressLint("AppCompatCustomView")
public class RoundAngleImageView extends ImageView {
    /**
     * Used as 5 dp when no attributes are given, and as a 5-pixel default for the roundSize
     * attribute.
     */
    public static final int ROUND_COMMON = 5;
    private boolean leftUp = true;
    private boolean rightUp = true;
    private boolean leftDown = true;
    private boolean rightDown = true;
    private int roundSizeLeftUp;
    private int roundSizeRightUp;
    private int roundSizeLeftDown;
    private int roundSizeRightDown;
    /**
     * Shared radius in pixels, applied to every corner only when no per-corner radius is set.
     */
    private int roundSize;
    private Paint paint, paint2;
    /**
     * Replaced on every draw, wrapping that draw's new bitmap.
     */
    private Canvas cornerCanvas;

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundAngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    private void drawLiftDown(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - roundSizeLeftDown);
        path.lineTo(0, getHeight());
        path.lineTo(roundSizeLeftDown, getHeight());
        path.arcTo(new RectF(0, getHeight() - roundSizeLeftDown * 2, roundSizeLeftDown * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * With radius 10, the path runs from (0,10) to the corner (0,0) to (10,0). It then follows the
     * quarter arc of the rect (0,0,20,20) back to the left edge, enclosing only the sliver outside
     * the curve. The other three corners mirror this.
     */
    private void drawLiftUp(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, roundSizeLeftUp);
        path.lineTo(0, 0);
        path.lineTo(roundSizeLeftUp, 0);
        path.arcTo(new RectF(0, 0, roundSizeLeftUp * 2, roundSizeLeftUp * 2), -90, -90);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawRightDown(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - roundSizeRightDown, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - roundSizeRightDown);
        path.arcTo(new RectF(getWidth() - roundSizeRightDown * 2, getHeight() - roundSizeRightDown * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawRightUp(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), roundSizeRightUp);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - roundSizeRightUp, 0);
        path.arcTo(new RectF(getWidth() - roundSizeRightUp * 2, 0, getWidth(), 0 + roundSizeRightUp * 2), -90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void init(Context c, AttributeSet attrs) {
        if (attrs != null) {
            // Attribute values come from the RoundAngleImageView2 styleable; dimensions are read
            // as whole pixels.
            TypedArray t = c.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView2);
            roundSizeLeftUp = t.getDimensionPixelSize(R.styleable.RoundAngleImageView2_roundSizeLeftUp, 0);
            roundSizeLeftDown = t.getDimensionPixelSize(R.styleable.RoundAngleImageView2_roundSizeLeftDown, 0);
            roundSizeRightUp = t.getDimensionPixelSize(R.styleable.RoundAngleImageView2_roundSizeRightUp, 0);
            roundSizeRightDown = t.getDimensionPixelSize(R.styleable.RoundAngleImageView2_roundSizeRightDown, 0);
            roundSize = t.getDimensionPixelSize(R.styleable.RoundAngleImageView2_roundSize, ROUND_COMMON);
            leftUp = t.getBoolean(R.styleable.RoundAngleImageView2_drawLeftUp, true);
            rightUp = t.getBoolean(R.styleable.RoundAngleImageView2_drawRightUp, true);
            leftDown = t.getBoolean(R.styleable.RoundAngleImageView2_drawLeftDown, true);
            rightDown = t.getBoolean(R.styleable.RoundAngleImageView2_drawRightDown, true);
            t.recycle();

            // Per-corner radii override roundSize only if at least one is non-zero. For example,
            // setting just roundSizeLeftUp leaves the other three corners square.
            if (roundSizeLeftUp == 0 && roundSizeLeftDown == 0 && roundSizeRightUp == 0 && roundSizeRightDown == 0) {
                roundSizeLeftUp = roundSizeLeftDown = roundSizeRightUp = roundSizeRightDown = roundSize;
            }
        } else {
            float density = c.getResources().getDisplayMetrics().density;
            // Converts ROUND_COMMON from dp to pixels. For example, density 3 gives 15 px.
            roundSizeLeftUp = roundSizeLeftDown = roundSizeRightUp = roundSizeRightDown = (int) (ROUND_COMMON * density);
        }
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        // DST_OUT removes the destination where the opaque paint lands, so each corner path
        // punches a transparent hole in the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        paint2 = new Paint();
        // A null xfermode draws with normal source-over blending, so the finished bitmap is laid
        // over the real canvas as is.
        paint2.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // A new full-size bitmap is made each draw. A zero width or height makes createBitmap
            // throw, and the catch below then skips drawing.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            this.cornerCanvas = new Canvas(bitmap);
            // The image is drawn offscreen first, so the corner erasing affects only this view's
            // pixels and not what lies behind it.
            super.draw(this.cornerCanvas);
            if (leftUp) drawLiftUp(this.cornerCanvas);
            if (leftDown) drawLiftDown(this.cornerCanvas);
            if (rightUp) drawRightUp(this.cornerCanvas);
            if (rightDown) drawRightDown(this.cornerCanvas);
            canvas.drawBitmap(bitmap, 0, 0, paint2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRoundSize() {
        // Returns the shared radius in pixels as read in init (default ROUND_COMMON).
        return roundSize;
    }

    public void setRoundSize(int roundSize) {
        this.roundSize = roundSize;
    }
}
