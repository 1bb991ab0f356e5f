/*
 * On a single tap, converts coordinates from the transform view into the live window's space and
 * asks the activity to select the item there.
 */
package com.aldatro.video.ui.edit;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.base.basetoolutilsmodule.log.LogUtils;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final LayoutTouchListener listener;


    TapGestureListener(LayoutTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {
            //居中
            int offsetY;
            // Assumes the live window is centered vertically in the drag parent; for a parent 1600
            // px tall and a window 1200 px tall, the offset is 200.
            offsetY = (listener.activity.rlDragParent.getHeight() - listener.activity.liveWindow.getHeight()) / 2;
            listener.activity.selectItemAt(e, listener.layout.getLeft(), offsetY);
        } catch (Exception ex) {
            LogUtils.exception(listener.activity.logTag, ex);
        }
        return super.onSingleTapUp(e);
    }
}
