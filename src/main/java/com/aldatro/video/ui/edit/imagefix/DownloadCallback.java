package com.aldatro.video.ui.edit.imagefix;

import base.media.app.download.DownloadManager;

/**
 * Receives the downloaded fix result. onFailure() reports failure. onSuccess() masks the file with the cropped
 * mask so only marked pixels carry over, and reports failure if the file cannot be decoded.
 */
class DownloadCallback implements DownloadManager.DownloadListener {
    final CropResponseHandler handler;

    DownloadCallback(CropResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure() {
        if (null != handler.uploadCallback.task.callback) {
            handler.uploadCallback.task.callback.onFailure();
        }
    }

    @Override
    public void onSuccess(String path) {
        CropUploadCallback uploadCallback = handler.uploadCallback;
        CropEnhanceTask task = uploadCallback.task;
        if (null != task.callback) {
            // Masking and saving run on this callback's thread before the result is delivered.
            String masked = task.processor.maskFile(path, uploadCallback.mask);
            if (masked == null) {
                task.callback.onFailure();
            } else {
                task.callback.onResult(masked, uploadCallback.rect);
            }
        }
    }

    @Override
    public void onProgress(float f) {

    }

    @Override
    public void onCancel() {

    }
}
