/*
 * Starts a whole-image enhance: the origin bitmap is saved to a cache file and uploaded under a
 * random name to the once storage dir. EnhanceUploadCallback then takes over, carrying a rect that
 * covers the full bitmap. ImageFixProcessor.enhanceWhole runs this task on a background thread.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.base.basetoolutilsmodule.oss.OssUploader;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ImageFixComposition;
import com.aldatro.video.ui.editor.file.FileUtils;

class EnhanceTask implements Runnable {
    final ImageFixProcessor processor;
    final ImageFixComposition composition;
    final JFTBaseActivity activity;
    final ImageFixProcessor.ResultCallback callback;

    EnhanceTask(ImageFixProcessor processor, ImageFixComposition composition, JFTBaseActivity activity, ImageFixProcessor.ResultCallback callback) {
        this.processor = processor;
        this.composition = composition;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap sourceBitmap = composition.getOriginBitmap();
        // The rect spans the whole bitmap because the whole image is sent; for example, a
        // 1080x1920 image gives 0,0,1080,1920.
        Rect rect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        String filePath = FileUtils.saveCacheBitmap(sourceBitmap);
        OssUploader.getInstance().uploadWithRandomName(activity,
                OssUploader.StorageDir.once,
                filePath,
                new EnhanceUploadCallback(this, rect));
    }
}
