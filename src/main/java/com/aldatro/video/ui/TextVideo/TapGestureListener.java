/*
 * Turns a single tap on the transform view into a canvas hit test. The horizontal offset is the
 * layout's left edge and the vertical offset is half the height difference between the drag parent
 * and the live window, so heights of 1200 and 1000 give 100. Errors are logged.
 */
package com.aldatro.video.ui.TextVideo;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.base.basetoolutilsmodule.log.LogUtils;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final DragParentTouchListener owner;

    TapGestureListener(DragParentTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        try {
            int hGap = owner.activity.rlDragParent.getHeight() - owner.activity.liveWindow.getHeight();
            owner.activity.onCanvasTap(event, owner.layout.getLeft(), hGap / 2);
        } catch (Exception e) {
            LogUtils.exception(owner.activity.logTag, e);
        }
        return super.onSingleTapUp(event);
    }
}
