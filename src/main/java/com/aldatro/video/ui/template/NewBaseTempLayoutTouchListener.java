/*
 * Forwards every touch on a template layout to a gesture detector so that single taps reach
 * NewBaseTempTapListener, without consuming the events.
 */
package com.aldatro.video.ui.template;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class NewBaseTempLayoutTouchListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    final NewBaseTempActivity activity;
    final RelativeLayout layout;

    NewBaseTempLayoutTouchListener(NewBaseTempActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector is created on the first touch and reused for all later events.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity, new NewBaseTempTapListener(this));
        }
        gestureDetector.onTouchEvent(event);
        // Returning false leaves each event to the view's own touch handling.
        return false;

    }
}
