// Stand-in for the Pangle (ByteDance) ads SDK, which no registry serves. It loads no ad: every
// load answers through the listener's error path, so the app goes on without an ad.
package com.bytedance.sdk.openadsdk;

/** The app's answers on what device data the SDK may read; the stand-in reads none. */
public abstract class TTCustomController {
    public boolean alist() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public String getDevImei() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public String getMacAddress() {
        return null;
    }

    public LocationProvider getTTLocation() {
        return null;
    }
}
