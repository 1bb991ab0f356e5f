/*
 * Feeds touches on the transform surface into a lazily created GestureDetector, whose
 * SingleTapListener turns single taps into handleTap calls. Returning false lets the view's own
 * touch handling also see every event, so its gestures keep working.
 */
package com.aldatro.video.ui.edit.puzzleimg;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class GestureTouchListener implements View.OnTouchListener {
    final BasePuzzleImgActivity activity;
    final RelativeLayout layout;
    private GestureDetector gestureDetector;

    GestureTouchListener(BasePuzzleImgActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity, new SingleTapListener(this));
        }
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }
}
