package com.aldatro.video.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a horizontal swipe over the view: the finger travelled further sideways than the paging
 * touch slop of the screen and more sideways than up or down.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    public interface OnSwipeListener {
        void onSwipeLeft();

        void onSwipeRight();
    }

    private final OnSwipeListener listener;
    private float downX;
    private float downY;

    public SwipeTouchListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int distance = ViewConfiguration.get(view.getContext()).getScaledPagingTouchSlop();
                if (Math.abs(dx) > distance && Math.abs(dx) > Math.abs(dy) && listener != null) {
                    if (dx < 0) {
                        listener.onSwipeLeft();
                    } else {
                        listener.onSwipeRight();
                    }
                }
                break;
        }
        return true;
    }
}
