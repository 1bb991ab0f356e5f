/*
 * Loads one Pangle (bytedance openadsdk) native express feed ad at a time through a lazily created
 * singleton that builds its TTAdNative once from the application instance. A load request first
 * checks the user session and the cached "enableAds" flag, then builds an AdSlot from the
 * requested size. Each returned ad gets empty video and interaction listeners and is rendered
 * before the whole list goes to the caller. The callback is reached only on a successful load; the
 * skip paths and the SDK error path end without calling it.
 */
package com.aldatro.video.ui.ad;

import android.util.Size;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.base.basemodule.cache.DataCache;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.utils.AdSdkManager;
import com.aldatro.video.utils.UserSession;

import java.util.List;

public class FeedAdLoader {
    private static FeedAdLoader instance;
    private TTAdNative adNative;

    private FeedAdLoader() {
        initAdNative();
    }

    /**
     * Double-checked locking creates the instance, and with it the shared adNative, on first use
     * only, so later calls reuse the same loader.
     */
    public static FeedAdLoader getInstance() {
        if (instance == null) {
            synchronized (FeedAdLoader.class) {
                if (instance == null) {
                    instance = new FeedAdLoader();
                }
            }
        }
        return instance;
    }

    private void initAdNative() {
        // 初始化 AdNative
        adNative = AdSdkManager.getAdManager().createAdNative(JFTBaseApplication.instance);
    }

    /**
     * Asynchronous: the ads arrive later through the SDK listener, not as a return value, and
     * adSize must be non-null because its width and height are read directly.
     */
    public void loadFeedAd(Size adSize, final FeedAdCallback callback) {
        // A ready session skips the request entirely, and the callback is never invoked on this
        // path.
        if (UserSession.getInstance().isReady()) {
            return;
        }
        // Ads load only when the cached "enableAds" flag is true; any other stored value also
        // returns without notifying the callback.
        if (!DataCache.getInstance().getBoolean("enableAds")) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(UserSession.getInstance().getAdText(9)) // 代码位ID
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(adSize.getWidth(), adSize.getHeight())
                .setAdCount(1) // 请求广告数量为 1
                .build();

        // Failures only print the SDK error code and message, so a caller waiting on the callback
        // gets no signal when loading fails.
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                System.out.println("i = " + i + ", s = " + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Every ad in the list is configured and rendered in turn, before the caller
                // receives the list.
                for (TTNativeExpressAd ad : list) {
                    ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                        @Override
                        public void onVideoLoad() {

                        }

                        @Override
                        public void onVideoError(int i, int i1) {

                        }

                        @Override
                        public void onVideoAdStartPlay() {

                        }

                        @Override
                        public void onVideoAdPaused() {

                        }

                        @Override
                        public void onVideoAdContinuePlay() {

                        }

                        @Override
                        public void onProgressUpdate(long l, long l1) {

                        }

                        @Override
                        public void onVideoAdComplete() {

                        }

                        @Override
                        public void onClickRetry() {

                        }
                    });
                    ad.setCanInterruptVideoPlay(true); // 可以中断播放
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {

                        }

                        @Override
                        public void onAdShow(View view, int i) {

                        }

                        @Override
                        public void onRenderSuccess(View view, float v, float v1) {

                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {

                        }
                    });
                    ad.render();
                }
                // A null callback is allowed; the ads are still configured and rendered, but the
                // list goes nowhere.
                if (callback != null) {
                    callback.onFeedAdLoad(list);
                }
            }
        });
    }

    public interface FeedAdCallback {
        void onFeedAdLoad(List<TTNativeExpressAd> list);
    }
}
