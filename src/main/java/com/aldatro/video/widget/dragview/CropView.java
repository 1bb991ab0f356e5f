package com.aldatro.video.widget.dragview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Crop frame laid over the editor canvas. The bitmap (a transparent one the size of the canvas)
 * is drawn fit-centre and gives the area the frame lives in. The frame is kept in fractions of
 * that area, so setCropRect(0, 0, 1, 1) covers the whole image. Dragging inside the frame moves
 * it; dragging near a corner resizes it, freely in {@link CropMode#FREE}.
 */
public class CropView extends View {

    public enum CropMode {
        FREE
    }

    /** Touch slop around a corner, in dp. */
    private static final float CORNER_TOUCH_DP = 24;
    /** Smallest frame side, as a fraction of the image side. */
    static final float MIN_FRACTION = 0.05f;

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    /** Frame in image fractions: left, top, right, bottom in 0..1. */
    final RectF cropRect = new RectF(0, 0, 1, 1);
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final Path maskPath = new Path();
    private int dragCorner = -1;
    private boolean dragMove;
    private float lastX, lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        maskPaint.setColor(0x99000000);
        maskPath.setFillType(Path.FillType.EVEN_ODD);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateImageRect();
        invalidate();
    }

    public void setCropMode(CropMode mode) {
        this.cropMode = mode;
        invalidate();
    }

    /**
     * x, y, width and height are fractions of the image. The frame is clamped into the image and
     * never gets smaller than {@link #MIN_FRACTION} per side.
     */
    public void setCropRect(float x, float y, float width, float height) {
        float w = Math.max(MIN_FRACTION, Math.min(1, width));
        float h = Math.max(MIN_FRACTION, Math.min(1, height));
        float left = Math.max(0, Math.min(1 - w, x));
        float top = Math.max(0, Math.min(1 - h, y));
        cropRect.set(left, top, left + w, top + h);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
    }

    /** Fit-centre of the bitmap in the view; the whole view when there is no bitmap. */
    private void updateImageRect() {
        int vw = getWidth(), vh = getHeight();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            imageRect.set(0, 0, vw, vh);
            return;
        }
        float scale = Math.min((float) vw / bitmap.getWidth(), (float) vh / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((vw - w) / 2f, (vh - h) / 2f, (vw + w) / 2f, (vh + h) / 2f);
    }

    /** The frame in view pixels. */
    RectF getFrame() {
        frame.set(imageRect.left + cropRect.left * imageRect.width(),
                imageRect.top + cropRect.top * imageRect.height(),
                imageRect.left + cropRect.right * imageRect.width(),
                imageRect.top + cropRect.bottom * imageRect.height());
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
        }
        RectF f = getFrame();
        maskPath.reset();
        maskPath.addRect(imageRect, Path.Direction.CW);
        maskPath.addRect(f, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(f, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                dragMove = dragCorner < 0 && getFrame().contains(x, y);
                lastX = x;
                lastY = y;
                return dragCorner >= 0 || dragMove;
            case MotionEvent.ACTION_MOVE:
                if (imageRect.width() > 0 && imageRect.height() > 0) {
                    dragBy(dragCorner, dragMove, (x - lastX) / imageRect.width(), (y - lastY) / imageRect.height());
                }
                lastX = x;
                lastY = y;
                return true;
            default:
                dragCorner = -1;
                dragMove = false;
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int cornerAt(float x, float y) {
        float slop = CORNER_TOUCH_DP * getResources().getDisplayMetrics().density;
        RectF f = getFrame();
        float[][] corners = {{f.left, f.top}, {f.right, f.top}, {f.right, f.bottom}, {f.left, f.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= slop && Math.abs(y - corners[i][1]) <= slop) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies a drag of (dx, dy) image fractions. A move keeps the frame's size and stops at the
     * image edges; a corner drag moves that corner only, within the image and the minimum size.
     */
    void dragBy(int corner, boolean move, float dx, float dy) {
        RectF r = cropRect;
        if (move) {
            float ox = Math.max(-r.left, Math.min(1 - r.right, dx));
            float oy = Math.max(-r.top, Math.min(1 - r.bottom, dy));
            r.offset(ox, oy);
        } else if (corner >= 0 && cropMode == CropMode.FREE) {
            if (corner == 0 || corner == 3) {
                r.left = Math.max(0, Math.min(r.right - MIN_FRACTION, r.left + dx));
            } else {
                r.right = Math.min(1, Math.max(r.left + MIN_FRACTION, r.right + dx));
            }
            if (corner == 0 || corner == 1) {
                r.top = Math.max(0, Math.min(r.bottom - MIN_FRACTION, r.top + dy));
            } else {
                r.bottom = Math.min(1, Math.max(r.top + MIN_FRACTION, r.bottom + dy));
            }
        }
        invalidate();
    }
}
