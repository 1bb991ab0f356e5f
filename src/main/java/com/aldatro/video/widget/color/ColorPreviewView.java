/*
 * Shows a circle of a chosen color drawn over an image clipped to the same circle. The constructor
 * decodes the image and prepares the paints, and onSizeChanged stores the size and bounds before
 * renderMask builds the clipped image once into maskedBitmap. onDraw draws that cached bitmap and
 * then the circle with circlePaint, whose color setColor changes, so a translucent color lets the
 * image show through. The width and height fields are shared by onMeasure, onSizeChanged,
 * renderMask and onDraw, and onDraw needs onSizeChanged to have run first.
 */
package com.aldatro.video.widget.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aldatro.video.R;

public class ColorPreviewView extends View {
    private final Bitmap sourceBitmap;
    private Bitmap maskedBitmap;
    private Paint bitmapPaint;
    private Paint circlePaint;
    private RectF bounds;
    private final PorterDuffXfermode maskXfermode;

    public ColorPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_color_black);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Opaque red is the fill until setColor is called.
        circlePaint.setColor(Color.argb(255, 255, 0, 0));
        circlePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * DST_IN keeps the source image only where the circle bitmap has alpha, giving the image
     * clipped to a centered circle of diameter width. The paint is drawn fully opaque here, so a
     * translucent color does not fade the mask.
     */
    private void renderMask() {
        int colorAlpha = circlePaint.getAlpha();
        circlePaint.setAlpha(255);
        // Both working bitmaps use ARGB_4444, four bits per channel, and are rebuilt on every size
        // change.
        maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(maskedBitmap);
        // The layer keeps the DST_IN step confined to what is drawn into it, and restoreToCount
        // below composites the result onto maskedBitmap.
        int compositeIndex = maskCanvas.saveLayerAlpha(bounds, 255, Canvas.ALL_SAVE_FLAG);
        maskCanvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
        Bitmap maskBitmap;
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas2 = new Canvas(maskBitmap);
        canvas2.drawCircle(width / 2f, height / 2f, width / 2f, circlePaint);
        // The transfer mode is set only after the circle has been drawn into maskBitmap, so the
        // circle itself is drawn normally.
        circlePaint.setXfermode(maskXfermode);
        maskCanvas.drawBitmap(maskBitmap, 0, 0, circlePaint);
        maskCanvas.restoreToCount(compositeIndex);
        // Resets the paint so onDraw paints the circle with normal blending and the caller's
        // alpha.
        circlePaint.setXfermode(null);
        circlePaint.setAlpha(colorAlpha);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // maskedBitmap must already exist here; it is created in onSizeChanged.
        canvas.drawBitmap(maskedBitmap, 0, 0, bitmapPaint);

        canvas.drawCircle(width / 2f, height / 2f, width / 2f, circlePaint);
    }

    private int width = 0;
    private int height = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as they are, whatever the measure mode.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the actual size, and bounds must be set before renderMask.
        width = w;
        height = h;
        bounds = new RectF(0, 0, width, height);
        renderMask();
    }

    public void setColor(int color) {
        // The full ARGB value is kept, including its alpha, and invalidate schedules a redraw.
        circlePaint.setColor(color);
        invalidate();
    }
}
