/*
 * Handles the export dialog's confirm button, using flags captured when the dialog was built
 * rather than re-reading them. Once an earlier export exists and the throttle has expired,
 * confirming hands off to a reward ad whose closing finishes the export. Otherwise the export
 * finishes at once.
 */
package com.aldatro.video.ui.editor.bitmap;

import android.text.TextUtils;

import com.base.basemodule.cache.DataCache;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;

class ExportConfirmListener implements InputDialog.InputCallback {
    final boolean notFirstExport;
    final boolean outOfExportTime;
    final ExportHelper.ExportCallback callback;
    final String exportName;
    final JFTBaseActivity activity;
    final ExportHelper helper;

    ExportConfirmListener(ExportHelper helper, boolean notFirstExport, boolean outOfExportTime, JFTBaseActivity activity, ExportHelper.ExportCallback callback, String exportName) {
        this.helper = helper;
        this.notFirstExport = notFirstExport;
        this.outOfExportTime = outOfExportTime;
        this.activity = activity;
        this.callback = callback;
        this.exportName = exportName;
    }

    @Override
    public void sure(String string) {
        // exportName holds the tip text given to showExportDialog and serves only as the ad's
        // label.
        if (notFirstExport && outOfExportTime) {
            helper.dialog.dismiss();
            activity.showRewardAd(new ExportExitListener(this), TextUtils.isEmpty(exportName) ? UserSession.getInstance().getAdText(1) : exportName);
        } else {
            // The name is read before dismiss, and the first-export flag is stored only when a
            // callback exists.
            String name = helper.getExportName();
            helper.dialog.dismiss();
            if (callback != null) {
                DataCache.getInstance().putBoolean("isNotFirstExport", true);
                callback.onExported(name);
            }
        }
    }

    @Override
    public void cancel() {
    }
}
