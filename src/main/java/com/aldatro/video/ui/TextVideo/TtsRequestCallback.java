/*
 * Handles the speech-synthesis response for one caption. On success it downloads the returned
 * audio URL into the music folder under the name ttsRequest chose, and a TtsFileCallback then
 * attaches that file to the composition and passes the result on. Failures are reported to
 * resultCallback as false, so the voice-conversion chain can still advance.
 */
package com.aldatro.video.ui.TextVideo;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.TtsDoBeanV2;
import com.aldatro.video.ui.template.model.VideoTextEntity;

class TtsRequestCallback extends CacheableResponseListener<TtsDoBeanV2> {
    final TextVideoEditActivity activity;
    final String directory;
    final String fileName;
    final VideoTextEntity entity;
    final TextVideoEditActivity.ResultCallback resultCallback;

    TtsRequestCallback(TextVideoEditActivity activity, String directory, String fileName, VideoTextEntity entity, TextVideoEditActivity.ResultCallback resultCallback) {
        this.activity = activity;
        this.directory = directory;
        this.fileName = fileName;
        this.entity = entity;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onResponse(TtsDoBeanV2 ttsDoBean, String message, ResponseCallback<TtsDoBeanV2> responseCallback) {
        super.onResponse(ttsDoBean, message, responseCallback);
        try {
            // An exception here, such as a response without data, is logged and reported as false.
            activity.downloadFile(ttsDoBean.data.url, directory, fileName, new TtsFileCallback(this));
        } catch (Exception e) {
            LogUtils.exception(activity.logTag, e);
            resultCallback.onResult(Boolean.FALSE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Network errors report false after the base listener has handled them.
        resultCallback.onResult(Boolean.FALSE);
    }
}
