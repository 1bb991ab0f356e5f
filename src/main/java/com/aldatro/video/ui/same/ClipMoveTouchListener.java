/*
 * Touch listener that ClipPlaybackController.showMoveLayout puts on svgMoveLayout. While a clip is
 * dragged or released, it recomposes that clip's bitmap through BitmapCompositor. The result goes
 * to a ClipTouchBitmapCallback, which also gets the triggering MotionEvent so it can tell a
 * release from a move.
 */
package com.aldatro.video.ui.same;

import android.view.MotionEvent;

import com.aldatro.video.ui.editor.factory.EditorFactory;
import com.aldatro.video.ui.img.bitmap.BitmapCompositor;
import com.aldatro.video.widget.sign.MoveLayout;

class ClipMoveTouchListener implements MoveLayout.MoveTouchListener {
    final EditorFactory.BitmapCallback callback;
    final int index;
    final ClipPlaybackController controller;

    ClipMoveTouchListener(ClipPlaybackController controller, int index, EditorFactory.BitmapCallback bitmapCallback) {
        this.controller = controller;
        this.index = index;
        this.callback = bitmapCallback;
    }

    @Override
    public void onMoveTouch(MotionEvent motionEvent, float rotation) {
        // ACTION_MOVE and ACTION_UP recompose. index is fixed at construction, and
        // selectClip installs this listener only when none is set yet.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_UP) {
            SameEditorActivity activity = this.controller.activity;
            // fillColor is read from the controller on each event, so a colour set later through
            // setColor applies to the next drag.
            BitmapCompositor.compose(activity, activity.clipLayout, activity.svgMoveLayout, this.index, this.controller.fillColor, new ClipTouchBitmapCallback(this, motionEvent));
        }
    }
}
