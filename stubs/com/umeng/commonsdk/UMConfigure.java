package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's configuration entry (com.umeng.umsdk:common). The served AAR fails the
 * JVM's class verification under Robolectric, and its reports go to Umeng's servers: here nothing is sent. Init
 * starts analytics only after the user granted the privacy policy, as the SDK requires.
 */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static final String TAG = "UMConfigure";
    private static boolean policyGranted;

    private UMConfigure() {
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "analytics " + (policyGranted ? "started" : "not started: policy not granted") + " (" + channel + ")");
    }
}
