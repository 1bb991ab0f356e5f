/*
 * Feeds each touch on an editor view into a gesture detector that wraps the editor's tap handling.
 * It passes -1 to the activity's setCenterGuideMode when a finger lifts or the gesture is
 * cancelled.
 */
package com.aldatro.video.ui.edit.neweditor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class GestureTouchListener implements View.OnTouchListener {
    final BaseNewEditorActivity activity;
    final RelativeLayout layout;

    GestureTouchListener(BaseNewEditorActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    private GestureDetector detector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Built on first touch and then reused, so the detector sees every event of a gesture in
        // order.
        if (detector == null) {
            detector = new GestureDetector(this.activity, new TapGestureListener(new EditorTouchListener(activity, layout)));
        }

        detector.onTouchEvent(event);

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.activity.setCenterGuideMode(-1);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
