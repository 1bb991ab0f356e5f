/*
 * Horizontal scroll view that reports scroll changes and tracks touches and the settling after a
 * fling. It turns two-finger gestures into scale factors for a TouchScaleListener instead of
 * scrolling. After a fling, checkScrollSettled re-posts itself every 100 ms until scrollX stops
 * changing, and meanwhile blocks scrolling on a linked ObservableScrollView. Pinch size is
 * measured in handleZoom from the distance between the first two pointers. The
 * ScaleGestureDetector only turns flinging off while a scale is in progress.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView implements ScaleGestureDetector.OnScaleGestureListener {
    private ScrollViewListener scrollListener = null;
    private boolean jumpTo = false;
    private boolean touching = false;
    private int lastScrollX;
    private boolean scrollEnabled = true;
    /**
     * True from fling() until checkScrollSettled sees no movement between two checks.
     */
    private boolean settling = false;
    private boolean flingEnabled = true;
    private ObservableScrollView linkedScrollView;
    /**
     * One shared instance, so removeCallbacks can cancel exactly the posted settle check.
     */
    private Runnable settleRunnable = this::checkScrollSettled;
    /**
     * Vector between the two pointers; (0, 0) means no baseline yet, and it is reset to that on
     * pointer up, up and cancel.
     */
    private PointF oldPoint = new PointF();
    private double previousSpan;
    private double currentSpan;
    private TouchScaleListener touchScaleListener;
    private ScaleGestureDetector scaleDetector;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: lastScrollX 400 and scrollX 520 store 520 and check again in 100 ms. If scrollX is
     * still 520 then, settling ends and the linked view may scroll again.
     */
    private void checkScrollSettled() {
        int scrollX = getScrollX();
        if (lastScrollX - scrollX == 0) {
            settling = false;

            if (linkedScrollView != null) linkedScrollView.setCanScroll(true);
            removeCallbacks(settleRunnable);
        } else {
            lastScrollX = getScrollX();
            settling = true;
            if (linkedScrollView != null) linkedScrollView.setCanScroll(false);
            postDelayed(settleRunnable, 100);
        }
    }

    /**
     * Example: previousSpan 200 and a current span of 260 send onScale(1.3) and make 260 the new
     * baseline. A current span of 205 is ignored and the baseline kept, so slow movement counts
     * once it adds up to 10px.
     */
    private void handleZoom(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            setOldPoint(event);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            if (oldPoint.x == 0 && oldPoint.y == 0) {
                setOldPoint(event);
                return;
            }
            // Reads pointers 0 and 1, so it needs two pointers; onTouchEvent calls it only when
            // there are exactly two.
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            double previousDeg = Math.toDegrees(Math.atan2(oldPoint.x, oldPoint.y));
            double currentDeg = Math.toDegrees(Math.atan2((event.getX(0) - event.getX(1)), (event.getY(0) - event.getY(1))));
            currentSpan = Math.sqrt(dx * dx + dy * dy);
            if (Math.abs(currentSpan - previousSpan) < 10) {
                return;
            }
            double dspan = currentSpan / previousSpan;
            if (touchScaleListener != null) touchScaleListener.onScale((float) dspan);
            previousSpan = currentSpan;
            oldPoint.set(dx, dy);
        }
    }

    private ScaleGestureDetector getScaleGestureDetect() {
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(getContext(), this);
        }
        return scaleDetector;
    }

    /**
     * Besides setting the baseline span and vector, every call fires onScaleStart, including the
     * first move after a reset.
     */
    private void setOldPoint(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        previousSpan = Math.sqrt(dx * dx + dy * dy);
        oldPoint.set(dx, dy);
        if (touchScaleListener != null) touchScaleListener.onScaleStart();
    }

    public boolean isScrolling() {
        return settling;
    }

    public boolean isTouching() {
        return touching;
    }

    public boolean isJumping() {
        return jumpTo;
    }

    /**
     * With flinging off the velocity becomes 0, but the view still marks itself settling, blocks
     * the linked view and posts the settle check.
     */
    @Override
    public void fling(int velocityX) {
        int vx = flingEnabled ? velocityX : 0;
        super.fling(vx);

        settling = true;
        if (linkedScrollView != null) linkedScrollView.setCanScroll(false);
        post(settleRunnable);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // While a scale runs, onTouchEvent consumes single-pointer events without scrolling.
        flingEnabled = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        flingEnabled = true;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    /**
     * When scrolling is disabled, every event is consumed and nothing is tracked. Otherwise the
     * scale detector sees each event first, and two-pointer events go only to handleZoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) return true;
        getScaleGestureDetect().onTouchEvent(ev);
        if (ev.getPointerCount() == 2) {
            if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                oldPoint.set(0, 0);
            }
            handleZoom(ev);
            return true;
        }
        // Also reached after setCanFling(false); single-pointer events are then consumed without
        // scrolling or updating touching.
        if (!flingEnabled) return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                oldPoint.set(0, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                oldPoint.set(0, 0);
                touching = false;
                break;
            case MotionEvent.ACTION_UP:
                oldPoint.set(0, 0);
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Shares its flag with the scale gesture, so a finished scale turns flinging back on.
     */
    public void setCanFling(boolean canFling) {
        this.flingEnabled = canFling;
    }

    public void setCanScroll(boolean canScroll) {
        scrollEnabled = canScroll;
    }

    public void setJumpTo(boolean jumpTo) {
        this.jumpTo = jumpTo;
    }


    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        scrollListener = scrollViewListener;
    }

    /**
     * The linked view gets setCanScroll(false) while this one settles and setCanScroll(true) once
     * it stops.
     */
    public void setSecondScrollView(ObservableScrollView observableScrollView) {
        this.linkedScrollView = observableScrollView;
    }

    public void setTouchScaleListener(TouchScaleListener touchScaleListener) {
        this.touchScaleListener = touchScaleListener;
    }

    public interface TouchScaleListener {
        void onScaleStart();

        void onScale(float scale);
    }

    public interface ScrollViewListener {
        void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

}
