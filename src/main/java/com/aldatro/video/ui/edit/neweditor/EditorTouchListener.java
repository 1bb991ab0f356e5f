/*
 * Forwards touches on the TransformView to a lazily built GestureDetector for tap selection, and
 * hides both centre guides when the finger lifts.
 */
package com.aldatro.video.ui.edit.neweditor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class EditorTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    final BaseNewEditorActivity activity;
    final RelativeLayout layout;

    EditorTouchListener(BaseNewEditorActivity activity, RelativeLayout transformView) {
        this.activity = activity;
        this.layout = transformView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity, new TapGestureListener(this));
        }
        gestureDetector.onTouchEvent(event);

        int action = event.getAction();
        if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
            // Any mode other than 1 to 3 hides both guides.
            activity.setCenterGuideMode(-1);
        }
        // Returning false leaves the events to the view's own handling.
        return false;
    }
}
