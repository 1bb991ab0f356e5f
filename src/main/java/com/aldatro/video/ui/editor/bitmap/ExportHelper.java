/*
 * Lazily created singleton that shows the export-name dialog and keeps it in the package-visible
 * dialog field. Both listeners read that field back through getExportName. Each showExportDialog
 * call replaces the field, so the name always comes from the latest dialog.
 */
package com.aldatro.video.ui.editor.bitmap;

import android.text.TextUtils;

import com.base.basemodule.cache.DataCache;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.InputDialog;

public class ExportHelper {
    InputDialog dialog;
    private static final class InstanceHolder {
        static final ExportHelper INSTANCE = new ExportHelper();
    }

    private ExportHelper() {
    }

    public static ExportHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface ExportCallback {
        void onExported(String name);
    }

    public void showExportDialog(String tipText, JFTBaseActivity activity, ExportCallback callback) {
        boolean notFirstExport = DataCache.getInstance().getBoolean("isNotFirstExport");
        boolean outOfExportTime = MediaUtils2.isThrottleExpired("isOutOfExportTime");
        // adAvailable also requires ads to be enabled. It is passed to the dialog and picks the
        // cancel label, while the confirm listener branches only on the first two flags.
        boolean adAvailable = notFirstExport && outOfExportTime && activity.isAdEnabled();
        dialog = new InputDialog(activity, new ExportConfirmListener(this,notFirstExport, outOfExportTime, activity, callback, tipText), InputDialog.DialogType.INPUT, adAvailable);
        dialog.setExtraButtonListener(view -> {
                    // A user who is not logged in is asked to log in. A logged-in user whose
                    // session is not ready gets the VIP page; otherwise the button does nothing.
                    if (!activity.isLoggedIn()) {
                        // 未登录
                        activity.requestLogin(true);
                    } else if (!UserSession.getInstance().isReady()) {
                        activity.showVipPage("ExportHelper");
                    }
                });
        dialog.setCancelText(activity.getResources().getString(adAvailable ? R.string.ad_exit_tip : R.string.cancel))
                .setInputHint(activity.getResources().getString(R.string.export_title_input_tip))
                .setHeadingText(activity.getResources().getString(R.string.t_product_export_videos));
        dialog.show();
    }

    final String getExportName() {
        // showExportDialog must have run first, since dialog starts null. Empty input falls back
        // to the current time in milliseconds.
        String exportName = dialog.getInputText();
        return TextUtils.isEmpty(exportName) ? String.valueOf(System.currentTimeMillis()) : exportName;
    }
}
