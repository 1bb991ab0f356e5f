/*
 * Initializes the TTAdSdk ad library once per process and hands out its ad manager afterwards.
 * initAdSdk delegates to startAdSdk, which builds a config with buildAdConfig, calls init and then
 * start, and sets the static initialized flag. Later calls skip the SDK and report success
 * straight to the caller's callback. getAdManager throws until that flag is set, so initAdSdk must
 * run first.
 */
package com.aldatro.video.utils;

import android.content.Context;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.request.DeviceInfo;
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

import com.aldatro.video.R;

public class AdSdkManager {
    /**
     * Set as soon as start has been requested, not when the SDK reports success, so a start that
     * later fails still counts as initialized and is not attempted again.
     */
    private static boolean initialized;

    private static TTAdConfig buildAdConfig(Context context) {
        // App id and app name come from string resources, rendering uses a texture view, SDK debug
        // output follows LogUtils.isDebug, direct downloads are limited to the two network type
        // codes passed, and multi-process support is off.
        return new TTAdConfig.Builder().appId(context.getResources().getString(2131887176)).useTextureView(true)
                .appName(context.getResources().getString(R.string.app_name)).titleBarTheme(1).
                        allowShowNotify(true).debug(LogUtils.isDebug).directDownloadNetworkType(4,
                3).supportMultiProcess(false).customController(new TTCustomController() {

            // The custom controller decides which device data the SDK may read itself: Android ID,
            // location, phone state and Wi-Fi state are refused, and writing external storage is
            // allowed.
            @Override
            public boolean alist() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return true;
            }

            // Instead of reading an IMEI or OAID itself, the SDK is given the app's own device id
            // for both.
            @Override
            public String getDevImei() {
                return DeviceInfo.getDeviceId();
            }

            @Override
            public String getDevOaid() {
                return DeviceInfo.getDeviceId();
            }

            // MAC address and location fall back to the base controller's default implementations.
            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public LocationProvider getTTLocation() {
                return super.getTTLocation();
            }
        }).build();
    }

    /**
     * init must come before start. The result of start is forwarded to initCallback when it is
     * non-null, and failures are also logged with their code and message.
     */
    private static void startAdSdk(Context context, TTAdSdk.InitCallback initCallback) {
        if (!initialized) {
            TTAdSdk.init(context, buildAdConfig(context));
            TTAdSdk.start(new TTAdSdk.Callback() {
                public void success() {
                    if (initCallback != null) {
                        initCallback.success();
                    }
                }

                public void fail(int code, String message) {
                    LogUtils.error("", code + "" + message);
                    if (initCallback != null) {
                        initCallback.fail(code, message);
                    }
                }
            });
            // Runs right after start is called, before its asynchronous result arrives.
            initialized = true;


        } else if (initCallback != null) {
            initCallback.success();
        }
    }

    /**
     * Guards against use before initAdSdk. The exception is unchecked, so callers must keep that
     * order themselves.
     */
    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("");
        } else {
            return TTAdSdk.getAdManager();
        }
    }


    public static void initAdSdk(Context context, TTAdSdk.InitCallback callback) {
        startAdSdk(context, callback);
    }
}
