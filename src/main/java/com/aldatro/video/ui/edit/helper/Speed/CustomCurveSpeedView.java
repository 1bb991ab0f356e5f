package com.aldatro.video.ui.edit.helper.Speed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.density.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a speed curve (x = position 0..1 in the clip, y = speed on a log scale from 0.1x to 10x)
 * with its points and the playhead. A point is dragged to change its speed and, between its
 * neighbours, its position; the playhead is dragged or set by a tap, and selects the point it
 * stands on.
 */
public class CustomCurveSpeedView extends View {

    public interface CustomCurveCallBack {
        void onEditStart();

        /** The playhead was set by a tap, at this fraction of the clip. */
        void onPositionSelected(float seekToRelativePos);

        /** The point under the playhead, or -1 when there is none. */
        void onSelectedIndexChanged(int selectedCurveIndex);

        void onEditFinished();

        void onPointChanged(int index, float relativePosInSegment, float speed);

        /** The playhead is being dragged, now at this fraction of the clip. */
        void onPositionDragged(float relativePosInAsset);
    }

    private static final float MIN_SPEED = 0.1f;
    private static final float MAX_SPEED = 10f;
    /** Closest two points may come, as a fraction of the clip. */
    private static final float MIN_GAP = 0.02f;

    private final List<CurvePoint> points = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float pointRadius;
    private final float touchRadius;
    private final float padding;

    private CustomCurveCallBack callBack;
    private float progress = 0;
    private int selectedIndex = -1;
    private int draggingIndex = -1;
    private boolean draggingPlayhead = false;
    private boolean moved = false;
    private float downX;

    public CustomCurveSpeedView(Context context) {
        this(context, null);
    }

    public CustomCurveSpeedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pointRadius = DensityUtils.dpToPx(context, 6);
        touchRadius = DensityUtils.dpToPx(context, 16);
        padding = DensityUtils.dpToPx(context, 12);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
        linePaint.setColor(Color.WHITE);
        pointPaint.setColor(Color.WHITE);
        gridPaint.setColor(0x33FFFFFF);
        gridPaint.setStrokeWidth(1);
        playheadPaint.setColor(0xFFFF4D6A);
        playheadPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
    }

    public void setCustomCurveCallBack(CustomCurveCallBack callBack) {
        this.callBack = callBack;
    }

    public void setPoints(List<CurvePoint> list) {
        refreshPoints(list);
    }

    /** Takes the points again (the list is copied), keeping the playhead. */
    public void refreshPoints(List<CurvePoint> list) {
        points.clear();
        if (list != null) {
            points.addAll(list);
        }
        updateSelection(false);
        invalidate();
    }

    /** Moves the playhead to a fraction of the clip (clamped to 0..1) and returns it. */
    public float updateProgress(float value) {
        progress = clamp(value, 0, 1);
        updateSelection(true);
        invalidate();
        return progress;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    float xOf(float position) {
        return padding + position * (getWidth() - 2 * padding);
    }

    float positionOf(float x) {
        float w = getWidth() - 2 * padding;
        return w <= 0 ? 0 : clamp((x - padding) / w, 0, 1);
    }

    float yOf(float speed) {
        double min = Math.log10(MIN_SPEED), max = Math.log10(MAX_SPEED);
        double v = (Math.log10(clamp(speed, MIN_SPEED, MAX_SPEED)) - min) / (max - min);
        return (float) (getHeight() - padding - v * (getHeight() - 2 * padding));
    }

    float speedOf(float y) {
        float h = getHeight() - 2 * padding;
        double v = h <= 0 ? 0.5 : clamp((getHeight() - padding - y) / h, 0, 1);
        double min = Math.log10(MIN_SPEED), max = Math.log10(MAX_SPEED);
        return BezierMath.roundTwoDecimals(Math.pow(10, min + v * (max - min)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float oneX = yOf(1f);
        canvas.drawLine(padding, oneX, getWidth() - padding, oneX, gridPaint);
        if (!points.isEmpty()) {
            path.reset();
            CurvePoint first = points.get(0);
            path.moveTo(xOf(first.time), yOf(first.speed));
            for (int i = 1; i < points.size(); i++) {
                CurvePoint a = points.get(i - 1);
                CurvePoint b = points.get(i);
                float third = (b.time - a.time) / 3;
                path.cubicTo(xOf(a.time + third), yOf(a.speed), xOf(b.time - third), yOf(b.speed), xOf(b.time), yOf(b.speed));
            }
            canvas.drawPath(path, linePaint);
            for (int i = 0; i < points.size(); i++) {
                CurvePoint p = points.get(i);
                pointPaint.setStyle(i == selectedIndex ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(xOf(p.time), yOf(p.speed), pointRadius, pointPaint);
            }
        }
        float px = xOf(progress);
        canvas.drawLine(px, 0, px, getHeight(), playheadPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                moved = false;
                draggingIndex = findPoint(x, y);
                draggingPlayhead = draggingIndex < 0 && Math.abs(x - xOf(progress)) <= touchRadius;
                if (callBack != null) {
                    callBack.onEditStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchRadius / 4) {
                    moved = true;
                }
                if (draggingIndex >= 0) {
                    movePoint(draggingIndex, x, y);
                } else if (draggingPlayhead) {
                    progress = positionOf(x);
                    updateSelection(true);
                    if (callBack != null) {
                        callBack.onPositionDragged(progress);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && draggingIndex < 0 && !draggingPlayhead && !moved) {
                    progress = positionOf(x);
                    updateSelection(true);
                    if (callBack != null) {
                        callBack.onPositionSelected(progress);
                    }
                }
                draggingIndex = -1;
                draggingPlayhead = false;
                invalidate();
                if (callBack != null) {
                    callBack.onEditFinished();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int findPoint(float x, float y) {
        for (int i = 0; i < points.size(); i++) {
            CurvePoint p = points.get(i);
            float dx = xOf(p.time) - x, dy = yOf(p.speed) - y;
            if (dx * dx + dy * dy <= touchRadius * touchRadius) {
                return i;
            }
        }
        return -1;
    }

    /** The end points keep their position; inner points stay between their neighbours. */
    private void movePoint(int index, float x, float y) {
        CurvePoint p = points.get(index);
        float time = p.time;
        if (index > 0 && index < points.size() - 1) {
            time = clamp(positionOf(x), points.get(index - 1).time + MIN_GAP, points.get(index + 1).time - MIN_GAP);
        }
        float speed = speedOf(y);
        CurvePoint moved = new CurvePoint(time, speed);
        points.set(index, moved);
        progress = time;
        if (selectedIndex != index) {
            selectedIndex = index;
            if (callBack != null) {
                callBack.onSelectedIndexChanged(index);
            }
        }
        if (callBack != null) {
            callBack.onPointChanged(index, time, speed);
        }
    }

    /** Selects the point the playhead stands on (within the touch radius), or none. */
    private void updateSelection(boolean notify) {
        int index = -1;
        for (int i = 0; i < points.size(); i++) {
            if (Math.abs(xOf(points.get(i).time) - xOf(progress)) <= touchRadius / 2) {
                index = i;
                break;
            }
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            if (notify && callBack != null) {
                callBack.onSelectedIndexChanged(index);
            }
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
