/*
 * Handles the privacy dialog's agree and disagree choices for the splash screen, storing the
 * answer in the shared "isAgree" flag before either closing the activity or moving on to the main
 * screen.
 */
package com.aldatro.video.ui;

import com.aldatro.video.R;
import com.aldatro.video.widget.PrivacyDialog;

import com.aldatro.video.utils.MainThreadHelper;

class PolicyListener implements PrivacyDialog.PrivacyCallback {
    final SplashActivity activity;

    PolicyListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisagree() {
        activity.getSharedConfig().putBoolean("isAgree", false);
        // Posted to the main thread because finishing the activity and showing a toast touch the
        // UI.
        MainThreadHelper.getInstance().runOnMain(this::exitApp);
    }

    private void exitApp() {
        activity.finish();
        activity.showToast(activity.getResources().getString(R.string.disagree_des));
    }

    @Override
    public void onAgree() {
        activity.getSharedConfig().putBoolean("isAgree", true);
        // checkPrivacyAgreement creates privacyDialog before attaching this listener, so it is non-null
        // here.
        activity.privacyDialog.dismiss();
        activity.goToMain();
    }
}
