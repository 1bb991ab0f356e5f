/*
 * Handles a bitmap recomposed during a drag: it shows the bitmap in ivClip, refreshes the
 * svgEditor preview, and keeps ivClip visible while the gesture goes on. On release it forwards
 * the bitmap and posts HideClipRunnable to the main thread.
 */
package com.aldatro.video.ui.same;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.aldatro.video.ui.img.bitmap.BitmapCompositor;
import com.aldatro.video.utils.MainThreadHelper;

class ClipTouchBitmapCallback implements BitmapCompositor.ClipBitmapListener {
    final MotionEvent event;
    final ClipMoveTouchListener touchListener;

    ClipTouchBitmapCallback(ClipMoveTouchListener touchListener, MotionEvent motionEvent) {
        this.touchListener = touchListener;
        this.event = motionEvent;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        this.touchListener.controller.activity.ivClip.setImageBitmap(bitmap);
        this.touchListener.controller.activity.svgEditor.refreshPreview();
        // On ACTION_UP the final bitmap goes to the callback, and the preview hides
        // after 300 ms. Any other action keeps the preview visible.
        if (this.event.getAction() == MotionEvent.ACTION_UP) {
            if (this.touchListener.callback != null) {
                this.touchListener.callback.onBitmap(bitmap);
            }
            // A move that arrives before this fires makes ivClip visible again, but the pending
            // hide still runs afterwards.
            MainThreadHelper.getInstance().runOnMainDelayed(new HideClipRunnable(this), 300);
            return;
        }
        this.touchListener.controller.activity.ivClip.setVisibility(View.VISIBLE);
    }
}
