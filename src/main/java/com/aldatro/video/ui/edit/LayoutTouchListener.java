/*
 * Watches touches on the transform view: taps are forwarded through TapGestureListener for
 * selection, and the snap guide lines are hidden when a touch ends.
 */
package com.aldatro.video.ui.edit;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class LayoutTouchListener implements View.OnTouchListener {
    final BaseEditorActivity activity;
    final RelativeLayout layout;
    private GestureDetector gestureDetector;

    LayoutTouchListener(BaseEditorActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            // Created on first use and then reused, so the detector keeps its tap state across
            // events.
            gestureDetector = new GestureDetector(activity, new TapGestureListener(this));
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hides both center lines on release or cancel; the snap mode in the move listener
                // is left unchanged.
                activity.setCenterLinesVisibility(-1);
                break;
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }
}
