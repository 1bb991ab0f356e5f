// Stand-in for the Pangle (ByteDance) ads SDK, which no registry serves. It loads no ad: every
// load answers through the listener's error path, so the app goes on without an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    /** The error the loads answer with: no ad service can be reached. */
    static final int NO_AD = 20001;

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
                noAd(slot, listener == null ? null : listener::onError);
            }

            @Override
            public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
                noAd(slot, listener == null ? null : listener::onError);
            }

            @Override
            public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
                noAd(slot, listener == null ? null : listener::onError);
            }

            @Override
            public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
                noAd(slot, listener == null ? null : listener::onError);
            }

            @Override
            public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
                noAd(slot, listener == null ? null : listener::onError);
            }
        };
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    private static void noAd(AdSlot slot, ErrorListener listener) {
        if (listener == null) {
            return;
        }
        String codeId = slot == null ? null : slot.getCodeId();
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_AD, "no ad for " + codeId));
    }
}
