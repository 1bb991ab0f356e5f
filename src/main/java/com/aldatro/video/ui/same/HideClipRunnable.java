/*
 * Hides the ivClip preview. ClipTouchBitmapCallback posts it with a delay after a drag ends, and
 * it reaches the activity through that callback's touch listener and controller.
 */
package com.aldatro.video.ui.same;

import android.view.View;

class HideClipRunnable implements Runnable {
    final ClipTouchBitmapCallback bitmapCallback;

    HideClipRunnable(ClipTouchBitmapCallback bitmapCallback) {
        this.bitmapCallback = bitmapCallback;
    }

    @Override
    public void run() {
        bitmapCallback.touchListener.controller.activity.ivClip.setVisibility(View.GONE);
    }
}
