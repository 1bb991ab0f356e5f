package com.aldatro.video.login;

import android.app.Activity;

import com.aldatro.video.R;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Sets up the carrier's one-click auth page for the phone binding: its title, and the app's user
 * agreement and privacy policy as the page's terms.
 */
public class AuthPageBuilder {
    private final Activity activity;
    private final PhoneNumberAuthHelper authHelper;

    public AuthPageBuilder(Activity activity, PhoneNumberAuthHelper authHelper) {
        this.activity = activity;
        this.authHelper = authHelper;
    }

    public void build() {
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setNavText(activity.getString(R.string.app_name))
                .setAppPrivacyOne(activity.getString(R.string.agreement_title), activity.getString(R.string.agreement_link))
                .setAppPrivacyTwo(activity.getString(R.string.agreement_privacy), activity.getString(R.string.privacy_link))
                .create());
    }
}
