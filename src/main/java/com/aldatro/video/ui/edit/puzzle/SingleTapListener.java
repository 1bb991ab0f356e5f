/*
 * Turns a single tap on the drag container into asset selection, shifting the point into live
 * window coordinates first.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
    final LayoutTouchListener touchListener;

    SingleTapListener(LayoutTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Half the height difference is the vertical offset, e.g. a 1200 px container over a 1000
        // px window gives 100.
        int offsetY = touchListener.activity.rlDragParent.getHeight() - touchListener.activity.liveWindow.getHeight();
        touchListener.activity.selectAssetAt(e, touchListener.layout.getLeft(), offsetY / 2);
        return super.onSingleTapUp(e);
    }
}
