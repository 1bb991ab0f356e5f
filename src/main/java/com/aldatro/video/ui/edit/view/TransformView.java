/*
 * Turns raw touches on a container into move, scale and rotate callbacks for a PipTouchListener.
 * onTouchEvent drops events when no listener is set or more than two pointers are down, then sends
 * two-pointer events to handleMultiTouch and the rest to handleSingleTouch. One finger reports
 * movement between successive raw screen points; two fingers report the change in distance and
 * angle between them since the previous event. After a two-finger gesture begins, single-finger
 * events are ignored until the final ACTION_UP, which calls onGestureEnd instead of onUp.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class TransformView extends RelativeLayout {
    private PipTouchListener touchListener;
    private boolean isMultiTouch = false;
    private double startDistance;
    private double currentDistance;
    /**
     * Path length of the current one-finger drag, reset on ACTION_UP.
     */
    private double totalDistance = 0;
    private float currentX;
    private float currentY;
    private final PointF firstPointer = new PointF(); //仅在缩放旋转使用
    private final PointF previousPoint = new PointF(0.0f, 0.0f); //仅在移动使用
    private final PointF currentPoint = new PointF(0.0f, 0.0f);
    private View controlView;
    /**
     * Set once a rotation step passes 3 degrees; cleared only when the multi-touch gesture ends.
     */
    private boolean isRotating = false;

    public TransformView(Context context) {
        super(context);
    }

    private void handleSingleTouch(MotionEvent motionEvent) {
        if (isMultiTouch) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                isMultiTouch = false;
                isRotating = false;
                if (null != this.touchListener) {
                    this.touchListener.onGestureEnd();
                }
            }
            return;
        }
        this.currentX = motionEvent.getRawX();
        this.currentY = motionEvent.getRawY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: //开始操作
                previousPoint.set(currentX, currentY);
                if (null != this.touchListener) {
                    this.touchListener.onDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                totalDistance += Math.sqrt(Math.pow(currentX - previousPoint.x, 2) + Math.pow(currentY - previousPoint.y, 2));
                currentPoint.set(currentX, currentY);
                // previousPoint and currentPoint are reused objects changed after this call, so a
                // listener must copy them to keep them. No null check is needed since onTouchEvent
                // returns early without a listener.
                this.touchListener.onMove(previousPoint, currentPoint);
                previousPoint.set(currentX, currentY);
                break;
            case MotionEvent.ACTION_UP://结束
                totalDistance = 0;
                this.touchListener.onUp();
                break;
        }
    }

    private void handleMultiTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Vector from the second pointer to the first; its length and angle are the
                // baseline for the next move.
                float x = motionEvent.getX(0) - motionEvent.getX(1);
                float y = motionEvent.getY(0) - motionEvent.getY(1);
                this.startDistance = Math.sqrt((x * x) + (y * y));
                this.firstPointer.set(x, y);
                if (null != this.touchListener) {
                    this.touchListener.onDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x2 = motionEvent.getX(0) - motionEvent.getX(1);
                float y2 = motionEvent.getY(0) - motionEvent.getY(1);
                PointF pointF = this.firstPointer;
                float previousDegrees = (float) Math.toDegrees(Math.atan2(pointF.x, pointF.y));
                float currentDegrees = (float) Math.toDegrees(Math.atan2(motionEvent.getX(0) - motionEvent.getX(1), motionEvent.getY(0) - motionEvent.getY(1)));
                this.currentDistance = Math.sqrt((x2 * x2) + (y2 * y2));
                // scale and rotation are per-event steps, since the baseline is replaced at the
                // end of each move: distances 100, 110, 121 give 1.1 twice.
                float scale = (float) (this.currentDistance / this.startDistance);
                float rotation = currentDegrees - previousDegrees;
                // Wraps across the 180 degree seam, e.g. previous 170 and current -175 give -345,
                // turned into 15.
                if (rotation > 180.0f) rotation -= 360.0f; else if (rotation < -180.0f) rotation += 360.0f;
                // Steps of 3 degrees or less are dropped until rotation unlocks, and since the
                // baseline still moves they are not summed.
                this.isRotating = this.isRotating | (Math.abs(rotation) > 3.0f);
                if (!this.isRotating) { //旋转开关，要有一定角度以后才允许转动
                    rotation = 0.0f;
                }
                if (null != this.touchListener) { //缩放，旋转
                    this.touchListener.onScaleRotate(scale, rotation);
                }
                this.startDistance = this.currentDistance;
                this.firstPointer.set(x2, y2);
                break;
        }
    }

    public void setControlVisible(boolean show) {
        if (null != this.controlView) {
            controlView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Returns the first direct child that is a DragLayout, or null when there is none.
     */
    public DragLayout getDragLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof DragLayout) return (DragLayout) childView;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (null == this.touchListener)
            return false;
        int pointerCount = motionEvent.getPointerCount();
        // Three or more pointers are not handled and the event is returned unconsumed.
        if (pointerCount > 2) {
            return false;
        }
        // A new one-finger press clears the multi-touch state left from an earlier gesture.
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && pointerCount == 1) {
            this.isMultiTouch = false;
        }

        // The raw action is compared, so only the first press and the last release toggle the
        // control.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            setControlVisible(true);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            setControlVisible(false);
        }
        if (pointerCount == 2) {
            this.isMultiTouch = true;
            handleMultiTouch(motionEvent);
        } else {
            handleSingleTouch(motionEvent);
        }
        return true;
    }

    public void setOnPipTouchListener(PipTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface PipTouchListener {
        void onGestureEnd();
        void onDown();
        void onMove(PointF previous, PointF current);
        void onUp();
        void onScaleRotate(float scale, float rotate);
    }

    public TransformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
