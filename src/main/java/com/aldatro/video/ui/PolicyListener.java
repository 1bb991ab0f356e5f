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
        // isAgree stays false, so the policy dialog is shown again on the next launch.
        activity.getStorage().putBoolean("isAgree", false);
        MainThreadHelper.getInstance().runOnMain(this::exitApp);
    }

    private void exitApp() {
        activity.finish();
        activity.showToast(activity.getResources().getString(R.string.disagree_des));
    }

    @Override
    public void onAgree() {
        activity.getStorage().putBoolean("isAgree", true);
        // showPolicyOrAd creates policyDialog before attaching this listener, so it is non-null
        // here.
        activity.policyDialog.dismiss();
        activity.navigateToMain();
    }
}
