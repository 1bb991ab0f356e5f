/*
 * Turns a single tap on the TransformView into a selection after shifting the point into preview
 * coordinates.
 */
package com.aldatro.video.ui.edit.neweditor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.base.basetoolutilsmodule.log.LogUtils;
class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final EditorTouchListener touchListener;

    TapGestureListener(EditorTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {
            View transformView = touchListener.activity.getTransformView();
            if (transformView != null && touchListener.activity.previewView != null) {
                // The preview is centred in its parent, so half the height difference is the
                // vertical offset: 2000 − 1600 gives 200 px; the horizontal offset is the layout's
                // left edge.
                int parentHeight = transformView.getHeight() - touchListener.activity.previewView.getHeight();
                touchListener.activity.selectAtPoint(e, touchListener.layout.getLeft(), parentHeight / 2);
            }
        } catch (Exception ex) {
            LogUtils.error(touchListener.activity.logTag, ex);
        }
        return super.onSingleTapUp(e);
    }
}
