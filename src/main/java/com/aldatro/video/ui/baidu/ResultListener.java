/*
 * Handles one job-result reply for jobId by failing, downloading, or waiting and polling again.
 * Each failure goes through postFailure so the fragment can close it on the main thread. When the
 * reply has a video URL, the fragment is told to download it. When it has only a positive
 * nextTime, a ResultPollTimer runs and then calls pollJobResult again, repeating the cycle.
 */
package com.aldatro.video.ui.baidu;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.g.ResponseCallback;
import com.base.networkmodule.request.ServerMessageError;
import com.aldatro.video.model.MagicResultBean;

class ResultListener implements ResponseCallback {
    final MagicPreviewFragment fragment;
    final String jobId;

    ResultListener(MagicPreviewFragment fragment, String jobId) {
        this.fragment = fragment;
        this.jobId = jobId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only a ServerMessageError has a message worth showing; other errors pass an empty
        // description.
        if (error instanceof ServerMessageError) {
            fragment.postFailure(error.getMessage());
        } else {
            fragment.postFailure("");
        }
    }

    @Override
    public void onResponse(Object result) {
    }

    @Override
    public void onSuccess(final Object result, String url, ResponseCallback listener) {
        try {
            if (result instanceof MagicResultBean) {
                final MagicResultBean resultBean = (MagicResultBean) result;
                if (resultBean.data == null) {
                    fragment.postFailure("");
                    return;
                } else if (resultBean.data.nextTime <= 0 && TextUtils.isEmpty(resultBean.data.videoUrl)) {
                    fragment.postFailure("");
                    return;
                }
                // A URL takes priority even if nextTime is still positive, which ends the polling
                // loop.
                if (!TextUtils.isEmpty(resultBean.data.videoUrl)) {
                    fragment.showToast2("制作完成，开始下载保存");
                    if (fragment.processCallback != null) {
                        fragment.processCallback.onStatus("下载中");
                    }
                    fragment.downloadVideo(resultBean.data.videoUrl);
                } else {
                    /*结果轮洵*/
                    new ResultPollTimer(ResultListener.this, (long) ((resultBean.data.nextTime) * 1000), 1000, resultBean).start();
                }
            }
        } catch (Exception e) {
            LogUtils.exception(MagicPreviewFragment.class.getSimpleName(), e);
        }
    }
}
