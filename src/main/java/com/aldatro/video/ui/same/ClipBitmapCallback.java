/*
 * Receives the bitmap composed for a newly selected clip, has svgEditor refresh its preview, and
 * then passes the bitmap to the callback given to showMoveLayout, if there is one.
 */
package com.aldatro.video.ui.same;

import android.graphics.Bitmap;

import com.aldatro.video.ui.editor.factory.EditorFactory;
import com.aldatro.video.ui.img.bitmap.BitmapCompositor;

class ClipBitmapCallback implements BitmapCompositor.ClipBitmapListener {
    final EditorFactory.BitmapCallback callback;
    final ClipPlaybackController controller;

    ClipBitmapCallback(ClipPlaybackController controller, EditorFactory.BitmapCallback bitmapCallback) {
        this.controller = controller;
        this.callback = bitmapCallback;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        this.controller.activity.svgEditor.refreshPreview();
        if (this.callback != null) {
            this.callback.onBitmap(bitmap);
        }
    }
}
