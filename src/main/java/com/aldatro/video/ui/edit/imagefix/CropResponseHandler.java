/*
 * Handles the reply to the region fix request. The base listener processes the response first;
 * then the result image named by data.url is downloaded into the temp download dir, and
 * DownloadCallback masks and reports it. A request error reports failure through the task's
 * ResultCallback, null-checked as in the other stages of the chain.
 */
package com.aldatro.video.ui.edit.imagefix;

import base.media.app.download.DownloadManager;

import com.android.volley.VolleyError;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.ImageFixBean;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.base.basetoolutilsmodule.log.LogUtils;

class CropResponseHandler extends CacheableResponseListener<ImageFixBean> {
    final CropUploadCallback uploadCallback;

    CropResponseHandler(CropUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void onResponse(ImageFixBean _response, String url, ResponseCallback<ImageFixBean> success) {
        super.onResponse(_response, url, success);
        try {
            // An exception here, such as missing data, is logged and reported as a failure.
            DownloadManager.download(_response.data.url, FileUtils.getTmpDownloadDir(), new DownloadCallback(
                    this));
        } catch (Exception e) {
            LogUtils.exception(ImageFixProcessor.TAG, e);
            if (null != uploadCallback.task.callback) {
                uploadCallback.task.callback.onFailure();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // super runs first so the base listener sees the error before failure is reported.
        super.onErrorResponse(error);
        if (null != uploadCallback.task.callback) {
            uploadCallback.task.callback.onFailure();
        }
    }
}
