/*
 * Continues a region fix once the cut image is uploaded. It sends the uploaded URL and the mask,
 * encoded as low-quality Base64 JPEG, to fixImage. It also keeps the mask and rect for
 * DownloadCallback, which reads them through CropResponseHandler.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.networkmodule.f.RequestOptions;

class CropUploadCallback implements OssUploader.UploadCallback {
    final CropEnhanceTask task;
    final Bitmap mask;
    final Rect rect;

    CropUploadCallback(CropEnhanceTask task, Bitmap mask, Rect rect) {
        this.task = task;
        this.mask = mask;
        this.rect = rect;
    }

    @Override
    public void onSuccess(String path, String url) {
        String maskBase64 = task.processor.encodeJpegBase64(mask);
        task.activity.activityHelper.fixImage(url,
                maskBase64,
                new RequestOptions(false, false, new CropResponseHandler(this)));
    }

    @Override
    public void onFailure() {
        task.callback.onFailure();
    }

    @Override
    public void onProgress(long personCount, long personPercent) {

    }
}
