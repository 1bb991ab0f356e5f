/*
 * Touch listener for the drag overlay that feeds events to a lazily created GestureDetector
 * driving TapGestureListener, and returns false so the view's own handling still runs.
 */
package com.aldatro.video.ui.template;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class LayoutTouchListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;
    final BaseTempActivity activity;
    final RelativeLayout layout;

    LayoutTouchListener(BaseTempActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity, new TapGestureListener(this));
        }
        gestureDetector.onTouchEvent(event);
        return false;
    }
}
