/*
 * Feeds touches on the drag container into a lazily built GestureDetector whose single taps go to
 * SingleTapListener.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class LayoutTouchListener implements View.OnTouchListener {
    final RelativeLayout layout;
    final BasePuzzleActivity activity;
    private GestureDetector gestureDetector;

    LayoutTouchListener(BasePuzzleActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity, new SingleTapListener(this));
        }
        gestureDetector.onTouchEvent(motionEvent);
        // Returns false so the view's own touch handling runs after the detector sees the event.
        return false;
    }
}
