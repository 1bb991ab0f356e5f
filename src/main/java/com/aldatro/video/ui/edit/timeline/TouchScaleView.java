/*
 * Turns two-finger drags into zoom ratios for a listener. onInterceptTouchEvent takes any event
 * with exactly two pointers away from the children, and onTouchEvent passes those to
 * handleMultiTouch. handleMultiTouch compares the current distance between the first two pointers
 * with the last recorded distance and reports the ratio. oldPoint holds the last pointer vector
 * and also serves as a reset flag: (0, 0) means no pinch is in progress, and the next two-pointer
 * move re-seeds it instead of scaling.
 */
package com.aldatro.video.ui.edit.timeline;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TouchScaleView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener{
    private PointF oldPoint = new PointF();
    private double lastDistance;
    private double currentDistance;
    private ScaleListener scaleListener;
    private ScaleGestureDetector scaleDetector;

    public TouchScaleView(@NonNull Context context) {
        super(context);
    }

    public TouchScaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchScaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void handleMultiTouch(MotionEvent event) {
        //按下第二个触摸点时，记录两点间距
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            setOldPoint(event);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {

            //处理第一次双指合并时不连贯问题
            if (oldPoint.x == 0 && oldPoint.y == 0) {
                setOldPoint(event);
                return;
            }

            float difX = event.getX(0) - event.getX(1);
            float difY = event.getY(0) - event.getY(1);
            final float tx = oldPoint.x;
            final float ty = oldPoint.y;

            final float alpha = (float) Math.toDegrees(Math.atan2(tx, ty));
            final float alp = (float) Math.toDegrees(Math.atan2(event.getX(0) - event.getX(1),
                    event.getY(0) - event.getY(1)));
            currentDistance = Math.sqrt(difX * difX + difY * difY);

            // Changes under 10px are dropped without updating lastDistance, so they add up. From
            // 200px, a move to 205 is ignored and a move to 215 reports 1.075.
            if (Math.abs(currentDistance - lastDistance) < 10) {
                return;
            }
            final float scale = (float) (currentDistance / lastDistance);

            if (scaleListener != null) {
                scaleListener.onScale(scale);
            }

            lastDistance = currentDistance;
            oldPoint.set(difX, difY);

        }
    }

    private ScaleGestureDetector getScaleGestureDetect() {
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(getContext(), this);
        }
        return scaleDetector;
    }

    /**
     * Sets a new baseline from the pointer vector and its length and signals onPinchStart. It runs
     * on a second pointer going down and on the first move after a reset.
     */
    private void setOldPoint(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        lastDistance = Math.sqrt(x * x + y * y);
        oldPoint.set(x, y);
        if (scaleListener != null) {
            scaleListener.onPinchStart();
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() == 2) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            // A two-pointer cancel clears the baseline first; handleMultiTouch then ignores the
            // cancel.
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                oldPoint.set(0, 0);
            }
            handleMultiTouch(event);
            return true;
        }

        // A pointer-up that leaves one finger still reports two pointers and takes the branch
        // above. The cases here see single-pointer ends and pointer-ups from three or more
        // fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                oldPoint.set(0, 0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                oldPoint.set(0, 0);
                break;
        }

        return super.onTouchEvent(event);
    }

    public interface ScaleListener {
        void onPinchStart();//开始缩放

        void onScale(float scale);
    }

    /***
     *
     * @param scaleListener
     *  双指缩放监听
     */
    public void setTouchScaleListener(ScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    /**
     * These detector callbacks do nothing; the scale is reported only by handleMultiTouch.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
