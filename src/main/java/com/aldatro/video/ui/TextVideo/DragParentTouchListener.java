/*
 * Feeds touches on the transform view into a gesture detector created on first use, so single taps
 * reach the canvas hit test through TapGestureListener.
 */
package com.aldatro.video.ui.TextVideo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class DragParentTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    final TextVideoEditActivity activity;
    final RelativeLayout layout;

    DragParentTouchListener(TextVideoEditActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity, new TapGestureListener(this));
        }
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
