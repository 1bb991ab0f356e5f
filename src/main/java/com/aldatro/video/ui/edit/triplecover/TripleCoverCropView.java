/*
 * Shows a bitmap scaled to fit and centered in the view, with a fixed-aspect crop frame the user
 * drags with one finger; the image outside the frame is dimmed, and two dashed lines split the
 * frame into thirds. layoutCropRect works out imageRect from the view and bitmap sizes, then
 * either builds a centered frame or moves the current one back inside. It runs on size changes,
 * and from onDraw after setBitmap clears the flag. Each drag offsets cropRect, corrects it with
 * adjustCropRectToBounds and sends a copy to the listener. cropRectInitialized gates drawing,
 * touches, getters and notifications.
 */
package com.aldatro.video.ui.edit.triplecover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class TripleCoverCropView extends View {

    /**
     * imageRect is where the bitmap is drawn, and cropRect is the frame, both in view pixel
     * coordinates.
     */
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    /**
     * Reused for each mask strip in onDraw so drawing allocates no rectangles.
     */
    private final RectF scratchRect = new RectF();

    /**
     * Stays false until layoutCropRect builds a frame for the current bitmap. While false, the
     * getters return null, touches are passed to super and the listener is not called.
     */
    private boolean cropRectInitialized = false;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Nullable
    private Bitmap bitmap;
    @Nullable
    private OnCropRectChangeListener cropListener;

    /**
     * Pointer position from the previous event, so each move applies only the distance since the
     * last one.
     */
    private float lastTouchX;
    private float lastTouchY;
    private boolean dragging = false;

    public interface OnCropRectChangeListener {
        void onCropRectChanged(RectF cropRect);
    }

    public TripleCoverCropView(Context context) {
        this(context, null);
    }

    public TripleCoverCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TripleCoverCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Black with alpha 0x80, roughly half transparent.
        maskPaint.setColor(0x80000000);
        maskPaint.setStyle(Paint.Style.FILL);

        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1f);

        // Dash and gap are both 5dp, converted to pixels for this display.
        final float dashLen = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5f,
                getResources().getDisplayMetrics()
        );
        gridPaint.setColor(0xFFFFFFFF);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{dashLen, dashLen}, 0f));
    }

    /**
     * Reports the current frame to a newly set listener at once, if a frame exists.
     */
    public void setOnCropRectChangeListener(@Nullable OnCropRectChangeListener listener) {
        this.cropListener = listener;
        notifyCropRectChanged();
    }

    /**
     * Clearing the flag makes the next layout or draw build a fresh centered frame. onSizeChanged
     * does not fire if the size stays the same, so onDraw also calls layoutCropRect.
     */
    public void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
        cropRectInitialized = false;
        requestLayout();
        invalidate();
    }

    @Nullable
    public RectF getCropRect() {
        if (!cropRectInitialized) {
            return null;
        }
        // Returns a copy so callers cannot move the internal frame.
        return new RectF(cropRect);
    }

    /**
     * Gives the frame as fractions of the displayed image. With imageRect left 100 and width 800,
     * a crop left of 300 maps to (300-100)/800 = 0.25. The clamp absorbs the up to 0.5px overflow
     * that adjustCropRectToBounds allows.
     */
    @Nullable
    public RectF getNormalizedCropRect() {
        if (bitmap == null || imageRect.width() <= 0 || imageRect.height() <= 0 || !cropRectInitialized) {
            return null;
        }
        float left = (cropRect.left - imageRect.left) / imageRect.width();
        float top = (cropRect.top - imageRect.top) / imageRect.height();
        float right = (cropRect.right - imageRect.left) / imageRect.width();
        float bottom = (cropRect.bottom - imageRect.top) / imageRect.height();
        return new RectF(
                clamp01(left),
                clamp01(top),
                clamp01(right),
                clamp01(bottom)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Covers a bitmap that is set after the view already has its size.
        if (imageRect.width() <= 0 || !cropRectInitialized) {
            layoutCropRect();
            if (!cropRectInitialized) {
                return;
            }
        }

        // A null source rectangle draws the whole bitmap scaled into imageRect.
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        // 半透明遮罩，仅盖住图片区域中裁剪框以外的部分
        scratchRect.set(imageRect.left, imageRect.top, imageRect.right, cropRect.top);
        if (scratchRect.height() > 0) canvas.drawRect(scratchRect, maskPaint);

        scratchRect.set(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom);
        if (scratchRect.height() > 0) canvas.drawRect(scratchRect, maskPaint);

        // The side strips span only the frame's height, so they do not overlap the full-width top
        // and bottom strips and dim those corners twice.
        scratchRect.set(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom);
        if (scratchRect.width() > 0) canvas.drawRect(scratchRect, maskPaint);

        scratchRect.set(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom);
        if (scratchRect.width() > 0) canvas.drawRect(scratchRect, maskPaint);

        canvas.drawRect(cropRect, borderPaint);

        // 两条白色虚线，将裁剪框纵向三等分
        final float oneThirdX = cropRect.width() / 3f;
        final float col1X = cropRect.left + oneThirdX;
        final float col2X = cropRect.left + oneThirdX * 2f;
        canvas.drawLine(col1X, cropRect.top, col1X, cropRect.bottom, gridPaint);
        canvas.drawLine(col2X, cropRect.top, col2X, cropRect.bottom, gridPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Rebuilds imageRect for the new size and keeps an existing frame, shifted back inside if
        // needed.
        layoutCropRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !cropRectInitialized) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event is what makes the later move events arrive
                // here.
                dragging = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dx = event.getX() - lastTouchX;
                    float dy = event.getY() - lastTouchY;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    cropRect.offset(dx, dy);
                    // Corrects the frame before notifying, so the listener never sees a frame
                    // outside the image.
                    adjustCropRectToBounds();
                    notifyCropRectChanged();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void layoutCropRect() {
        int w = getWidth();
        int h = getHeight();
        if (bitmap == null || w <= 0 || h <= 0) {
            return;
        }

        float bmpW = bitmap.getWidth();
        float bmpH = bitmap.getHeight();
        // Fit-center scaling. For a 1000x500 view and a 2000x2000 bitmap, scale = min(0.5, 0.25) =
        // 0.25, giving 500x500 drawn at left 250, top 0.
        float scale = Math.min(w / bmpW, h / bmpH);
        float drawW = bmpW * scale;
        float drawH = bmpH * scale;
        float left = (w - drawW) / 2f;
        float top = (h - drawH) / 2f;

        imageRect.set(left, top, left + drawW, top + drawH);

        if (!cropRectInitialized) {
            // 裁剪框宽高比固定为 2.07:1，在图片区域内居中
            final float outputAspect = 2.07f;
            // Width is limited by the image width or by how wide the image height allows. For
            // 500x500, cropW = min(500, 1035) = 500 and cropH ≈ 241.5.
            float cropW = Math.min(drawW, drawH * outputAspect);
            float cropH = cropW / outputAspect;
            float centerX = imageRect.centerX();
            float centerY = imageRect.centerY();
            cropRect.set(
                    centerX - cropW / 2f,
                    centerY - cropH / 2f,
                    centerX + cropW / 2f,
                    centerY + cropH / 2f
            );
            cropRectInitialized = true;
        } else {
            // The frame keeps its view-pixel position and size, so after a resize it may need
            // shifting or rebuilding.
            adjustCropRectToBounds();
        }

        notifyCropRectChanged();
    }

    private void notifyCropRectChanged() {
        if (cropListener != null && cropRectInitialized) {
            // Hands out a copy so the listener cannot change the internal frame.
            cropListener.onCropRectChanged(new RectF(cropRect));
        }
    }

    private void adjustCropRectToBounds() {
        // A frame more than 0.5px larger than the image cannot be fixed by shifting, so a new
        // centered frame is built. This does not recurse, because with the flag cleared
        // layoutCropRect does not call back here.
        if (cropRect.width() > imageRect.width() + 0.5f || cropRect.height() > imageRect.height() + 0.5f) {
            // 裁剪框大于图片区域时，重新居中生成
            cropRectInitialized = false;
            layoutCropRect();
            return;
        }

        float dx = 0f, dy = 0f;
        // The size check above ensures that, beyond rounding, at most one side per axis can overflow. Shifting
        // instead of clamping keeps the frame's size and aspect ratio.
        if (cropRect.left < imageRect.left) {
            dx = imageRect.left - cropRect.left;
        } else if (cropRect.right > imageRect.right) {
            dx = imageRect.right - cropRect.right;
        }
        if (cropRect.top < imageRect.top) {
            dy = imageRect.top - cropRect.top;
        } else if (cropRect.bottom > imageRect.bottom) {
            dy = imageRect.bottom - cropRect.bottom;
        }
        // With dx and dy both zero the frame already fits and stays unchanged.
        cropRect.offset(dx, dy);
    }

    private static float clamp01(float value) {
        // NaN passes through, since Math.min and Math.max return NaN for it.
        return Math.max(0f, Math.min(1f, value));
    }
}
