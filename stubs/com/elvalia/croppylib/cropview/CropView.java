// Stand-in for the Croppy library's crop view (com.elvalia.croppylib, not served): shows a bitmap
// fitted in the view, turned and mirrored as asked, with a crop rectangle the user drags by its
// edges or moves whole, free or held to an aspect ratio. The crop is read back as fractions of the
// source bitmap.
package com.elvalia.croppylib.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvalia.croppylib.util.model.Edge;

public class CropView extends View {
    public interface OnCropRectChangedListener {
        void onCropRectChanged();
    }

    private Bitmap bitmap;
    private final Matrix displayMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AspectMode aspectMode = AspectMode.FREE;
    private float aspectRatio = 0;
    private int rotation = 0;
    private boolean flipX;
    private boolean flipY;
    private Edge dragEdge = Edge.NONE;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private final float touchSlop;
    private final float minSize;
    private OnCropRectChangedListener listener;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 48 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setOnCropRectChangedListener(OnCropRectChangedListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0;
        flipX = false;
        flipY = false;
        layoutImage();
    }

    public int getBitmapWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getBitmapHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /** Holds the crop to width / height = ratio; 0 or less crops freely. */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        aspectMode = ratio > 0 ? AspectMode.ASPECT : AspectMode.FREE;
        resetCrop();
    }

    /** Turns the image a quarter clockwise. */
    public void rotate() {
        rotation = (rotation + 90) % 360;
        layoutImage();
    }

    public void flipHorizontally() {
        flipX = !flipX;
        layoutImage();
    }

    public void flipVertically() {
        flipY = !flipY;
        layoutImage();
    }

    public float getImageRotation() {
        return rotation;
    }

    public boolean isFlippedHorizontally() {
        return flipX;
    }

    public boolean isFlippedVertically() {
        return flipY;
    }

    /** The crop in the source bitmap, as fractions of its width and height. */
    public RectF getCropRectInBitmap() {
        if (bitmap == null || imageRect.isEmpty()) {
            return new RectF(0, 0, 1, 1);
        }
        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);
        RectF r = new RectF(cropRect);
        inverse.mapRect(r);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        return new RectF(clamp01(r.left / w), clamp01(r.top / h), clamp01(r.right / w), clamp01(r.bottom / h));
    }

    /** The cropped part of the source, turned and mirrored as shown. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        RectF f = getCropRectInBitmap();
        int x = Math.round(f.left * bitmap.getWidth());
        int y = Math.round(f.top * bitmap.getHeight());
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(f.width() * bitmap.getWidth())));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(f.height() * bitmap.getHeight())));
        Matrix m = new Matrix();
        m.postScale(flipX ? -1 : 1, flipY ? -1 : 1);
        m.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, x, y, w, h, m, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        displayMatrix.reset();
        imageRect.setEmpty();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            notifyChanged();
            invalidate();
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        displayMatrix.postTranslate(-bw / 2f, -bh / 2f);
        displayMatrix.postScale(flipX ? -1 : 1, flipY ? -1 : 1);
        displayMatrix.postRotate(rotation);
        boolean turned = rotation % 180 != 0;
        float shownW = turned ? bh : bw;
        float shownH = turned ? bw : bh;
        float scale = Math.min(getWidth() / shownW, getHeight() / shownH);
        displayMatrix.postScale(scale, scale);
        displayMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        imageRect.set(0, 0, bw, bh);
        displayMatrix.mapRect(imageRect);
        resetCrop();
    }

    private void resetCrop() {
        cropRect.set(imageRect);
        if (aspectMode == AspectMode.ASPECT && !imageRect.isEmpty()) {
            float w = imageRect.width();
            float h = w / aspectRatio;
            if (h > imageRect.height()) {
                h = imageRect.height();
                w = h * aspectRatio;
            }
            cropRect.set(imageRect.centerX() - w / 2f, imageRect.centerY() - h / 2f,
                    imageRect.centerX() + w / 2f, imageRect.centerY() + h / 2f);
        }
        notifyChanged();
        invalidate();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onCropRectChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        outside.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdge = edgeAt(x, y);
                dragging = dragEdge != Edge.NONE || cropRect.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                if (dragEdge == Edge.NONE) {
                    moveBy(x - lastX, y - lastY);
                } else {
                    dragEdgeTo(dragEdge, x, y);
                }
                lastX = x;
                lastY = y;
                notifyChanged();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragEdge = Edge.NONE;
                return true;
            default:
                return dragging;
        }
    }

    private Edge edgeAt(float x, float y) {
        boolean inY = y > cropRect.top - touchSlop && y < cropRect.bottom + touchSlop;
        boolean inX = x > cropRect.left - touchSlop && x < cropRect.right + touchSlop;
        if (inY && Math.abs(x - cropRect.left) < touchSlop) return Edge.LEFT;
        if (inY && Math.abs(x - cropRect.right) < touchSlop) return Edge.RIGHT;
        if (inX && Math.abs(y - cropRect.top) < touchSlop) return Edge.TOP;
        if (inX && Math.abs(y - cropRect.bottom) < touchSlop) return Edge.BOTTOM;
        return Edge.NONE;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    private void dragEdgeTo(Edge edge, float x, float y) {
        float min = Math.min(minSize, Math.min(imageRect.width(), imageRect.height()));
        switch (edge) {
            case LEFT:
                cropRect.left = Math.max(imageRect.left, Math.min(x, cropRect.right - min));
                break;
            case RIGHT:
                cropRect.right = Math.min(imageRect.right, Math.max(x, cropRect.left + min));
                break;
            case TOP:
                cropRect.top = Math.max(imageRect.top, Math.min(y, cropRect.bottom - min));
                break;
            case BOTTOM:
                cropRect.bottom = Math.min(imageRect.bottom, Math.max(y, cropRect.top + min));
                break;
            default:
                return;
        }
        if (aspectMode != AspectMode.ASPECT) {
            return;
        }
        // the other side follows, about the centre, within the image
        if (edge == Edge.LEFT || edge == Edge.RIGHT) {
            float h = cropRect.width() / aspectRatio;
            float cy = cropRect.centerY();
            float top = Math.max(imageRect.top, cy - h / 2f);
            float bottom = Math.min(imageRect.bottom, top + h);
            cropRect.top = bottom - h < imageRect.top ? imageRect.top : bottom - h;
            cropRect.bottom = cropRect.top + Math.min(h, imageRect.height());
            float w = cropRect.height() * aspectRatio;
            if (edge == Edge.LEFT) cropRect.left = cropRect.right - w; else cropRect.right = cropRect.left + w;
        } else {
            float w = cropRect.height() * aspectRatio;
            float cx = cropRect.centerX();
            float left = Math.max(imageRect.left, cx - w / 2f);
            float right = Math.min(imageRect.right, left + w);
            cropRect.left = right - w < imageRect.left ? imageRect.left : right - w;
            cropRect.right = cropRect.left + Math.min(w, imageRect.width());
            float h = cropRect.width() / aspectRatio;
            if (edge == Edge.TOP) cropRect.top = cropRect.bottom - h; else cropRect.bottom = cropRect.top + h;
        }
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
