/*
 * Response listener for one text-to-speech request, carrying the activity and the target file path
 * and name chosen in requestTts. On success it hands decoding and writing to TtsSaveTask on a
 * background thread; on a network error it only ends the loading indicator.
 */
package com.aldatro.video.ui.edit.func;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.TtsDoBean;
import com.aldatro.video.utils.MainThreadHelper;

    class TtsRequestCallback extends CacheableResponseListener<TtsDoBean> {
        final TextAudioActivity activity;
        final String filePath;
        final String fileName;

        TtsRequestCallback(TextAudioActivity activity, String filePath, String fileName) {
            this.activity = activity;
            this.filePath = filePath;
            this.fileName = fileName;
        }

        @Override
        public void onSuccess(final TtsDoBean response, String tip, ResponseCallback<TtsDoBean> callback) {
            // The base listener handles the response before the write is scheduled.
            super.onSuccess(response, tip, callback);
            try {
                // The write runs off the main thread; an error while scheduling it is logged under
                // the activity's tag.
                MainThreadHelper.getInstance().runOnBackground(new TtsSaveTask(this, response));
            } catch (Exception e) {
                LogUtils.exception(activity.logTag, e);
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            activity.dismissLoadingLater();
        }
    }
