/*
 * Turns a single tap on the transform surface into handleTap, shifting x by the container's left
 * edge and y by half the height gap between the surface and the live window; e.g. 1000 and 800
 * give 100.
 */
package com.aldatro.video.ui.edit.puzzleimg;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
    final GestureTouchListener owner;

    SingleTapListener(GestureTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent mv) {
        int x = owner.activity.rlDragParent.getHeight() - owner.activity.liveWindow.getHeight();
        owner.activity.handleTap(mv, owner.layout.getLeft(), x / 2);
        return super.onSingleTapUp(mv);
    }
}
