/*
 * After the upload succeeds, sends the uploaded URL to editFaceAttr with the "enhancer_image" type
 * and lets EnhanceResponseHandler read the reply. An upload failure goes straight to the task's
 * callback, and progress updates are ignored.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.graphics.Rect;

import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.networkmodule.f.RequestOptions;

class EnhanceUploadCallback implements OssUploader.UploadCallback {
    final EnhanceTask task;
    final Rect rect;

    EnhanceUploadCallback(EnhanceTask task, Rect rect) {
        this.task = task;
        this.rect = rect;
    }

    @Override
    public void onSuccess(String path, String url) {
        task.activity.activityHelper.editFaceAttr("enhancer_image",
                url,
                new RequestOptions(false, false, new EnhanceResponseHandler(this)));
    }

    @Override
    public void onFailure() {
        task.callback.onFailure();
    }

    @Override
    public void onProgress(long personCount, long personPercent) {

    }
}
