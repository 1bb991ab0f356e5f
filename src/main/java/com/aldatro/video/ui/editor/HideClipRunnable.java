/*
 * Hides the activity's iv_clip overlay when run, reaching it through the callback, then the touch
 * listener, then the PreviewListener. MoveBitmapCallback posts it 300 ms after a drag ends.
 */
package com.aldatro.video.ui.editor;

import android.view.View;

class HideClipRunnable implements Runnable {
    final MoveBitmapCallback moveCallback;

    HideClipRunnable(MoveBitmapCallback moveBitmapCallback) {
        moveCallback = moveBitmapCallback;
    }

    @Override
    public void run() {
        if (moveCallback.moveTouchListener.previewListener.activity.iv_clip != null) {
            moveCallback.moveTouchListener.previewListener.activity.iv_clip.setVisibility(View.GONE);
        }
    }
}
