/*
 * Turns a single tap on the drag overlay into a selection through BaseTempActivity.selectEntityAt
 * and logs any exception instead of throwing it.
 */
package com.aldatro.video.ui.template;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.base.basetoolutilsmodule.log.LogUtils;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final LayoutTouchListener owner;

    TapGestureListener(LayoutTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {
            // Half the height difference is the vertical offset; for example, an overlay 1200 tall
            // and a window 800 tall give a top of 200.
            int top = (owner.activity.rlDragParent.getHeight() - owner.activity.mLiveWindow.getHeight());
            owner.activity.selectEntityAt(e, owner.layout.getLeft(), top / 2);
        } catch (Exception ex) {
            LogUtils.exception(owner.activity.logTag, ex);
        }
        return super.onSingleTapUp(e);
    }
}
