// Stand-in for the Pangle (ByteDance) ads SDK, which no registry serves. It loads no ad: every
// load answers through the listener's error path, so the app goes on without an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        if (adManager == null) {
            adManager = new TTAdManager();
        }
    }

    /** Init needs no network, so it completes; the ads themselves never load. */
    public static void start(Callback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adManager == null) {
                callback.fail(4000, "TTAdSdk.init was not called");
            } else {
                callback.success();
            }
        });
    }

    /** Null until init. */
    public static TTAdManager getAdManager() {
        return adManager;
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
