package com.aldatro.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Overlay over the player that holds the mosaic area: a framed rectangle (a centred quarter of
 * the view at first) that is dragged to move it, or dragged at its bottom-right corner to resize
 * it. Every change reports the rectangle in view pixels to the {@link OnMoveListener}.
 */
public class MosaicView extends View {

    public interface OnMoveListener {
        void onMove(float left, float top, float right, float bottom);
    }

    private static final float CORNER_DP = 24;
    private static final float MIN_SIDE_DP = 24;
    final RectF area = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private final float density;
    private OnMoveListener listener;
    private boolean resizing;
    private boolean dragging;
    private float lastX, lastY;

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        fillPaint.setColor(0x40ffffff);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        area.set(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(area, fillPaint);
        canvas.drawRect(area, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = CORNER_DP * density;
                resizing = Math.abs(x - area.right) <= slop && Math.abs(y - area.bottom) <= slop;
                dragging = !resizing && area.contains(x, y);
                lastX = x;
                lastY = y;
                return resizing || dragging;
            case MotionEvent.ACTION_MOVE:
                moveBy(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            default:
                resizing = dragging = false;
                return true;
        }
    }

    /** Moves or resizes by (dx, dy), keeping the area inside the view, then reports it. */
    void moveBy(float dx, float dy) {
        if (resizing) {
            float min = MIN_SIDE_DP * density;
            area.right = Math.min(getWidth(), Math.max(area.left + min, area.right + dx));
            area.bottom = Math.min(getHeight(), Math.max(area.top + min, area.bottom + dy));
        } else if (dragging) {
            area.offset(Math.max(-area.left, Math.min(getWidth() - area.right, dx)),
                    Math.max(-area.top, Math.min(getHeight() - area.bottom, dy)));
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onMove(area.left, area.top, area.right, area.bottom);
        }
    }
}
