/*
 * Handles the bitmap composed when PreviewListener.showMoveLayout selects a new index. It
 * refreshes the subtitle editor's preview, then hands the bitmap to the button callback passed
 * with that call, if there is one.
 */
package com.aldatro.video.ui.editor;

import android.graphics.Bitmap;

import com.aldatro.video.ui.editor.factory.EditorFactory;
import com.aldatro.video.ui.img.bitmap.BitmapCompositor;

class PreviewBitmapCallback implements BitmapCompositor.ClipBitmapListener {
    final PreviewListener previewListener;
    final EditorFactory.BitmapCallback callback;

    PreviewBitmapCallback(PreviewListener previewListener, EditorFactory.BitmapCallback buttonCallback) {
        this.previewListener = previewListener;
        callback = buttonCallback;
    }

    @Override
    public void onBitmap(Bitmap b) {
        previewListener.activity.subtitleController.refreshPreview();

        if (callback != null) {
            callback.onBitmap(b);
        }
    }
}
