/*
 * Finishes an ad-gated export: closing the reward ad passes the typed name, or a timestamp, to the
 * callback. Closing and verifying both store the current time under isOutOfExportTime, which
 * showExportDialog checks to decide whether the next export needs an ad.
 */
package com.aldatro.video.ui.editor.bitmap;

import com.base.basemodule.cache.DataCache;
import com.aldatro.video.base.JFTBaseActivity;

class ExportExitListener implements JFTBaseActivity.RewardCallback {
    final ExportConfirmListener confirmListener;

    ExportExitListener(ExportConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onRewardClosed() {
        if (confirmListener.callback != null) {
            confirmListener.callback.onExported(confirmListener.helper.getExportName());
        }
        DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
    }

    @Override
    public void onRewardVerified(Object rewardInfo) {
        DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
    }
}
