package com.aldatro.video.ui.same;

import android.graphics.Bitmap;

import com.aldatro.video.ui.img.bitmap.BitmapCompositor;

/**
 * Used by setColor. It forwards to the callback last passed to selectClip, read when the
 * bitmap arrives.
 */
class ClipResetBitmapCallback implements BitmapCompositor.ClipBitmapListener {
    final ClipPlaybackController controller;

    ClipResetBitmapCallback(ClipPlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        this.controller.activity.svgEditor.refreshPreview();
        if (this.controller.callback != null) {
            this.controller.callback.onBitmap(bitmap);
        }
    }
}
