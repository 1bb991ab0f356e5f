package com.aldatro.video.base;

import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.log.LogUtils;

/**
 * Confirm of JFTBaseActivity's export dialog ("free export with an ad"): the reward ad plays, and when it
 * closes the export runs under a generated file name and the export throttle restarts.
 */
class ExportNameInputCallback implements InputDialog.InputCallback {
    private final JFTBaseActivity activity;
    private final JFTBaseActivity.FileNameCallback callback;
    private final String source;

    ExportNameInputCallback(JFTBaseActivity activity, JFTBaseActivity.FileNameCallback callback, String source) {
        this.activity = activity;
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void sure(String result) {
        LogUtils.info(activity.logTag, "export with ad from " + source);
        activity.showRewardAd(new JFTBaseActivity.RewardCallback() {
            @Override
            public void onRewardVerified(Object data) {
                DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
            }

            @Override
            public void onRewardClosed() {
                DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
                if (callback != null) {
                    DataCache.getInstance().putBoolean("isNotFirstExport", true);
                    callback.onFileNameReady(HashUtils.md5Lower16(System.currentTimeMillis() + ""));
                }
            }
        }, UserSession.getInstance().getAdText(1));
    }

    @Override
    public void cancel() {
    }
}
