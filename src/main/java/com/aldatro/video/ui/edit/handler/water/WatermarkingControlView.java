/*
 * Draws a white border around its own bounds while an entity is set, and turns touch input into
 * drag or pinch callbacks for a listener. onTouchEvent ignores events with more than two pointers
 * and resets gesture state on a fresh one-finger down. It sends two-pointer events to
 * handleMultiTouch and the rest to handleSingleTouch. Once a second finger has landed, one-pointer
 * events are ignored until ACTION_UP, so lifting one finger of a pinch never becomes a drag. Pinch
 * moves report scale and angle relative to the previous move, not to the gesture start.
 */
package com.aldatro.video.ui.edit.handler.water;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.template.model.WatermarkingEntity;

/**
 * 水印的控制框，处理拖动及双指缩放、旋转
 */

public class WatermarkingControlView extends View {
    private WatermarkingEntity entity;
    private Paint paint = new Paint();
    private float strokeWidth = 1;
    private boolean multiTouch = false;
    private float rawX, rawY;
    private double moveDistance = 0;
    private PointF lastPinchVector = new PointF();
    /**
     * Both values are distances between the two pointers; after each move pinchStartDistance takes
     * the latest distance, so every reported scale is a step ratio.
     */
    private double pinchDistance, pinchStartDistance;

    private PointF lastTouchPoint = new PointF(0.f, 0.f);
    private PointF currentTouchPoint = new PointF(0.f, 0.f);
    private TransformTouchListener listener;
    private boolean rotationStarted = false;

    public WatermarkingControlView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        // 2 dp in pixels; each border line is inset by half of this so the whole stroke stays
        // inside the view.
        strokeWidth = DensityUtils.dpToPx(getContext(), 2);
        paint.setStrokeWidth(strokeWidth);
    }

    private void handleSingleTouch(MotionEvent event) {
        // Leftover single-pointer events after a pinch are dropped until the last finger lifts,
        // which then clears both pinch flags.
        if (multiTouch) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                multiTouch = false;
                rotationStarted = false;
            }
            return;
        }
        // Raw screen coordinates keep drag deltas independent of where this view sits or moves.
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPoint.set(rawX, rawY);
                break;

            case MotionEvent.ACTION_MOVE:
                moveDistance += Math.sqrt(Math.pow(rawX - lastTouchPoint.x, 2) + Math.pow(rawY - lastTouchPoint.y, 2));
                currentTouchPoint.set(rawX, rawY);
                // The listener is non-null here because onTouchEvent returns early without one.
                listener.onDrag(lastTouchPoint, currentTouchPoint);
                lastTouchPoint.set(rawX, rawY);

                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                break;
        }
    }

    private void handleMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Vector from pointer 1 to pointer 0, stored so the first move has a reference
                // angle and distance.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                pinchStartDistance = Math.sqrt(x * x + y * y);
                lastPinchVector.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float lastX = event.getX(0) - event.getX(1);
                float lastY = event.getY(0) - event.getY(1);
                // atan2 is given x before y, so angles are measured from the Y axis; both angles
                // use the same convention, so their difference is still the rotation step.
                float lastZoomAngle = (float) Math.toDegrees(Math.atan2(lastPinchVector.x, lastPinchVector.y));
                float zoomAngle = (float) Math.toDegrees(Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)));
                pinchDistance = Math.sqrt(lastX * lastX + lastY * lastY);
                // Example: pointers 200 px apart last move and 220 px now give a scale of 1.1.
                float currentScale = (float) (pinchDistance / pinchStartDistance);
                float angleDiff = zoomAngle - lastZoomAngle;
                // Wraps the step into -180 to 180; going from 179 to -179 degrees gives -358,
                // which becomes 2.
                if (angleDiff > 180) angleDiff -= 360; else if (angleDiff < -180) angleDiff += 360;
                // Rotation stays off until a single step exceeds 3 degrees, then stays on until
                // the next gesture resets the flag.
                rotationStarted = rotationStarted | (Math.abs(angleDiff) > 3);
                if (!rotationStarted) {
                    angleDiff = 0;
                }
                if(listener != null) {
                    listener.onScaleRotate(currentScale, angleDiff);
                }
                pinchStartDistance = pinchDistance;
                lastPinchVector.set(lastX, lastY);
                break;
        }
    }

    public void setEntity(WatermarkingEntity entity) {
        this.entity = entity;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.entity == null) {
            return;
        }
        // Top, left, bottom and right edges in that order.
        canvas.drawLine(0, strokeWidth / 2, getWidth(), strokeWidth / 2, paint);
        canvas.drawLine(strokeWidth / 2, 0, strokeWidth / 2, getHeight(), paint);
        canvas.drawLine(0, getHeight() - strokeWidth / 2, getWidth(), getHeight() - strokeWidth / 2, paint);
        canvas.drawLine(getWidth() - strokeWidth / 2, 0, getWidth() - strokeWidth / 2, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        if (event.getPointerCount() > 2) {
            return false;
        }
        // Only a first-finger down clears the flags; a second finger arrives as
        // ACTION_POINTER_DOWN with two pointers.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            multiTouch = false;
            rotationStarted = false;
        }
        if (event.getPointerCount() == 2) {
            multiTouch = true;
            handleMultiTouch(event);
        } else {
            handleSingleTouch(event);
        }
        return true;
    }


    public void setTransformTouchEventListener(TransformTouchListener listener) {
        this.listener = listener;
    }

    public interface TransformTouchListener {
        void onDrag(PointF lastPos, PointF nowPos);

        void onScaleRotate(float currentScale, float angleDiff);
    }


}
