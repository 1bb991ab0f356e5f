/*
 * ImageView with rounded corners. draw renders the view into an offscreen bitmap, and for each
 * enabled corner it paints the area between that corner and a quarter circle with a DST_OUT paint,
 * which erases those pixels, before copying the bitmap onto the real canvas. The four radii come
 * from XML attributes and fall back to roundSize when all are zero, or become 5 dp when no
 * attributes are given; setRoundSize overwrites all four. initAttributes creates both paints that
 * draw relies on, so every constructor calls it.
 */
package com.aldatro.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;

@SuppressLint("AppCompatCustomView")
public class RoundAngleImageView extends ImageView {

    private final String TAG = RoundAngleImageView.class.getSimpleName();

    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;
    /**
     * Used only as the fallback radius when all four are zero, and by setRoundSize.
     */
    private int roundSize;

    /**
     * All four corners are cut unless an attribute turns one off.
     */
    private boolean topLeftEnabled = true;
    private boolean topRightEnabled = true;
    private boolean bottomLeftEnabled = true;
    private boolean bottomRightEnabled = true;

    private Paint cornerPaint;
    private Paint clearPaint;

    /**
     * Replaced on every draw with a canvas over that draw's new bitmap.
     */
    private Canvas maskCanvas;

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * With radius r and height h, the shape runs from (0, h−r) down to the corner (0, h), across
     * to (r, h), then along the arc of the 2r square from its bottom point to its left point,
     * enclosing only the sliver outside the circle.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - bottomLeftRadius);
        path.lineTo(0, getHeight());
        path.lineTo(bottomLeftRadius, getHeight());
        RectF oval = new RectF(0, getHeight() - bottomLeftRadius * 2, 0 + bottomLeftRadius * 2, getHeight());
        path.arcTo(oval, 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, topLeftRadius);
        path.lineTo(0, 0);
        path.lineTo(topLeftRadius, 0);
        RectF oval = new RectF(0, 0, 0 + topLeftRadius * 2, 0 + topLeftRadius * 2);
        // For r = 10 the arc starts at the top point (10, 0) and sweeps 90° counter-clockwise to
        // the left point (0, 10), so the closed shape is the corner region outside the circle.
        path.arcTo(oval, -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - bottomRightRadius, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - bottomRightRadius);
        RectF oval = new RectF(getWidth() - bottomRightRadius * 2, getHeight() - bottomRightRadius * 2, getWidth(), getHeight());
        // Sweeping from 0° to 90° goes from the right point (w, h−r) to the bottom point (w−r, h),
        // starting where the lines ended.
        path.arcTo(oval, 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), topRightRadius);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - topRightRadius, 0);
        RectF oval = new RectF(getWidth() - topRightRadius * 2, 0, getWidth(), 0 + topRightRadius * 2);
        // The arc runs from the top point (w−r, 0) at −90° clockwise to the right point (w, r).
        path.arcTo(oval, -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void initAttributes(Context context, final AttributeSet attrs) {
        if (attrs != null) {
            // Radii are read in pixels; unset ones default to 0, while roundSize defaults to 5 px,
            // not 5 dp.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            topLeftRadius = ta.getDimensionPixelSize(R.styleable.RoundAngleImageView_raiv_topLeftRadius, 0);
            bottomLeftRadius = ta.getDimensionPixelSize(R.styleable.RoundAngleImageView_raiv_bottomLeftRadius, 0);
            topRightRadius = ta.getDimensionPixelSize(R.styleable.RoundAngleImageView_raiv_topRightRadius, 0);
            bottomRightRadius = ta.getDimensionPixelSize(R.styleable.RoundAngleImageView_raiv_bottomRightRadius, 0);
            roundSize = ta.getDimensionPixelSize(R.styleable.RoundAngleImageView_raiv_roundSize, 5);
            topLeftEnabled = ta.getBoolean(R.styleable.RoundAngleImageView_raiv_topLeftEnabled, true);
            topRightEnabled = ta.getBoolean(R.styleable.RoundAngleImageView_raiv_topRightEnabled, true);
            bottomLeftEnabled = ta.getBoolean(R.styleable.RoundAngleImageView_raiv_bottomLeftEnabled, true);
            bottomRightEnabled = ta.getBoolean(R.styleable.RoundAngleImageView_raiv_bottomRightEnabled, true);
            // The TypedArray is recycled once every value has been read.
            ta.recycle();
            // A single nonzero radius keeps the per-corner values, leaving the zero corners square
            // because a zero-radius path encloses no area.
            if (topLeftRadius == 0 && bottomLeftRadius == 0 && topRightRadius == 0 && bottomRightRadius == 0) {
                topLeftRadius = topRightRadius = bottomLeftRadius = bottomRightRadius = roundSize;
            }
        } else {
            // "将图片圆角的半径改为dip"
            int dpValue = 5;
            // For example, density 2.625 gives 5 × 2.625 = 13.125, truncated to 13 px.
            float scale = context.getResources().getDisplayMetrics().density;
            topLeftRadius = topRightRadius = bottomLeftRadius = bottomRightRadius = (int) (dpValue * scale);
        }

        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT keeps the destination only where the source is transparent, so each opaque white
        // corner shape clears the bitmap under it and the color itself never shows.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clearPaint = new Paint();
        // A null xfermode means plain source-over drawing for the final copy.
        clearPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // The product of width and height is zero whenever either side is, and such a view
            // draws nothing, since a bitmap can't be created with a zero side.
            int height = getHeight() * getWidth();
            if (height <= 0) {
                return;
            }
            // A new ARGB_8888 bitmap is made on each draw, so the erased corners stay transparent
            // when it is copied.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(bitmap);
            // The ImageView and its drawable render into the bitmap instead of onto the screen.
            super.draw(maskCanvas);

            if (topLeftEnabled) {
                drawTopLeftCorner(maskCanvas);
            }

            if (bottomLeftEnabled) {
                drawBottomLeftCorner(maskCanvas);
            }

            if (topRightEnabled) {
                drawTopRightCorner(maskCanvas);
            }

            if (bottomRightEnabled) {
                drawBottomRightCorner(maskCanvas);
            }

            canvas.drawBitmap(bitmap, 0, 0, clearPaint);
        } catch (Exception e) {
            // A failure here is logged and the frame draws nothing.
            LogUtils.exception(TAG, e);
        }
    }

    public RoundAngleImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public int getRoundSize() {
        return roundSize;
    }

    /**
     * Replaces all four radii; no redraw is requested here.
     */
    public void setRoundSize(int roundSize) {
        this.roundSize = roundSize;
        this.topLeftRadius = roundSize;
        this.topRightRadius = roundSize;
        this.bottomLeftRadius = roundSize;
        this.bottomRightRadius = roundSize;
    }
}
