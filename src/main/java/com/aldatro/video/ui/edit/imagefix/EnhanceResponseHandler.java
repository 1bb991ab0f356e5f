/*
 * Turns the whole-image enhance reply into a result for the task's ResultCallback. With code "0",
 * the reply carries either a URL, which is passed on directly, or Base64 image data, which is
 * decoded, saved as a PNG in the temp download dir and reported by file path; with neither, it is
 * a failure. Any other code shows desc as a toast and reports failure. The rect passed on is the
 * full-image rect built by EnhanceTask.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.ImageEffectsEffectsBean;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaFileUtils;

import org.apache.commons.io.FilenameUtils;

class EnhanceResponseHandler extends CacheableResponseListener<ImageEffectsEffectsBean> {
    final EnhanceUploadCallback uploadCallback;

    EnhanceResponseHandler(EnhanceUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void onResponse(ImageEffectsEffectsBean _response, String url, ResponseCallback<ImageEffectsEffectsBean> success) {
        super.onResponse(_response, url, success);
        try {
            // Any exception thrown inside this try is only logged and the callback is not invoked.
            if ("0".equals(_response.code)) {
                // A URL takes precedence over inline data when both are present.
                if (null != _response.data && !TextUtils.isEmpty(_response.data.url)) {
                    if (null != uploadCallback.task.callback) {
                        uploadCallback.task.callback.onResult(_response.data.url, uploadCallback.rect);
                    }
                } else if (null != _response.data && !TextUtils.isEmpty(_response.data.data)) {
                    // Decoding and writing the image run on the application executor, and the
                    // result is posted back to the main thread for the callback.
                    JFTBaseApplication.instance.getExecutor().execute(() -> {
                        byte[] imageBytes = Base64.decode(_response.data.data, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                                imageBytes.length);
                        // The name is derived from the current time in milliseconds. The same
                        // directory and name are joined again below to report the saved file's
                        // path.
                        String name = "extract_img_" + HashUtils.md5Lower16(""+ System.currentTimeMillis()) + ".png";
                        MediaFileUtils.saveBitmap(uploadCallback.task.activity, bitmap, FileUtils.getTmpDownloadDir(), name, false);
                        MainThreadHelper.getInstance().runOnMain(() -> {
                            if (null != uploadCallback.task.callback) {
                                uploadCallback.task.callback.onResult(FilenameUtils.concat(FileUtils.getTmpDownloadDir(), name), uploadCallback.rect);
                            }
                        });
                    });
                } else {
                    if (null != uploadCallback.task.callback) {
                        uploadCallback.task.callback.onFailure();
                    }
                }
            } else {
                // Prefixing an empty string turns a null desc into the text "null" instead of
                // failing.
                uploadCallback.task.activity.showToast(""+_response.desc);
                if (null != uploadCallback.task.callback) {
                    uploadCallback.task.callback.onFailure();
                }
            }
        } catch (Exception e) {
            LogUtils.exception(ImageFixProcessor.TAG, e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (null != uploadCallback.task.callback) {
            uploadCallback.task.callback.onFailure();
        }
    }
}
