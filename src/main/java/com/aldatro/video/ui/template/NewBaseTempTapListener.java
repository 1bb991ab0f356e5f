/*
 * Turns a single tap on the template layout into a text-selection request. It offsets the tap by
 * the layout's left edge and by the vertical gap around the preview.
 */
package com.aldatro.video.ui.template;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.edit.view.TransformView;
import com.pribelio.sdk.preview.VideoPreviewView;

class NewBaseTempTapListener extends GestureDetector.SimpleOnGestureListener {


    private final NewBaseTempLayoutTouchListener listener;

    NewBaseTempTapListener(NewBaseTempLayoutTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {
            TransformView dragParent = listener.activity.getTransformView();
            VideoPreviewView view = listener.activity.getPreviewView();
            // Without both views the tap is ignored and falls through to the default handling.
            if (dragParent == null || view == null) {
                return super.onSingleTapUp(e);
            }
            // Half the height difference is the top margin of a vertically centered preview; for
            // example, heights 1000 and 800 give 100.
            int dy = (dragParent.getHeight() - view.getHeight()) / 2;
            listener.activity.selectTextAtPoint(e, listener.layout.getLeft(), dy);
        } catch (Exception x) {
            LogUtils.log(listener.activity.logTag, x);
        }
        return super.onSingleTapUp(e);
    }
}
