package com.aldatro.video.base;

import com.aldatro.video.widget.InputDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * Confirm of the permission explanation dialog that JFTBaseActivity.checkPermissions shows when the window
 * has no view group to cover: asks for the permissions; onGranted runs once all are granted, and the
 * settings tip shows when they are denied for good.
 */
class PermissionRequestCallback implements InputDialog.InputCallback {
    private final JFTBaseActivity activity;
    private final String[] permissions;
    private final Runnable onGranted;
    private final String settingsTip;

    PermissionRequestCallback(JFTBaseActivity activity, String[] permissions, Runnable onGranted, String settingsTip) {
        this.activity = activity;
        this.permissions = permissions;
        this.onGranted = onGranted;
        this.settingsTip = settingsTip;
    }

    @Override
    public void sure(String result) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                if (all && onGranted != null) {
                    onGranted.run();
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                if (never) {
                    activity.showToast(settingsTip);
                }
            }
        });
    }

    @Override
    public void cancel() {
    }
}
