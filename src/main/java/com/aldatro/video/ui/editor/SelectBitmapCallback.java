/*
 * Handles the bitmap composed after PreviewListener.setColor. It refreshes the subtitle preview
 * and passes the bitmap to whichever button callback the listener holds at that moment, doing
 * nothing further when none is held.
 */
package com.aldatro.video.ui.editor;

import android.graphics.Bitmap;

import com.aldatro.video.ui.img.bitmap.BitmapCompositor;

class SelectBitmapCallback implements BitmapCompositor.ClipBitmapListener {
    final PreviewListener previewListener;

    SelectBitmapCallback(PreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    @Override
    public void onBitmap(Bitmap b) {
        previewListener.activity.subtitleController.refreshPreview();
        if (previewListener.callback != null) {
            previewListener.callback.onBitmap(b);
        }
    }
}
