/*
 * Decides on each resume whether to show a splash ad, the privacy agreement or nothing, and then
 * moves on to MainV3Activity. On first launch, or before the splash throttle expires, the privacy
 * check runs after 2 s. Otherwise, when ads are enabled, the ad SDK is set up if needed and a
 * splash ad is loaded, with a 3 s fallback. Many callbacks lead to goToMain: errors, timeouts,
 * skip, close and agreement. Its navigated flag makes sure only the first of them acts.
 */
package com.aldatro.video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.MainThread;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.ad.VipLabel;
import com.aldatro.video.ui.ad.VipLabelHelper;
import com.aldatro.video.utils.AdSdkManager;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.AgreementDialog;
import com.umeng.commonsdk.UMConfigure;

@Route(path = "/ui/SplashActivity")
public class SplashActivity extends JFTBaseActivity {
    @BindView(R.id.surface_view)
    ImageView surfaceView;
    @BindView(R.id.id_play_texture)
    FrameLayout idPlayTexture;
    /**
     * Filled from the isFront intent extra by the router injector. When true, goToMain only
     * finishes this screen instead of opening the main one.
     */
    @Autowired
    public boolean isFront;
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * Set once an ad object arrives, which turns the 3 s fallback in onAdTimeout into a no-op.
     */
    private boolean adLoaded = false; // 广告是否加载成功
    /**
     * Guard that lets goToMain act only once, however many callbacks reach it.
     */
    private boolean navigated = false; // 是否已跳转主界面


    /**
     * 开屏广告时间渲染
     */
    private void startSplash () {
        try {
            final boolean isNoFirstOpen = getSharedConfig().getBoolean("isNoFirstOpen");
            final boolean isSplashOutOfTime = MediaUtils2.isThrottleExpired("isSplashOutOfTime");
            // Last value saved by MainV3Activity from the version-check reply.
            final boolean isAdEnabled = getSharedConfig().getBoolean("enableAds");
            // The ad path needs both a previous launch and an expired throttle. Every other case,
            // including a returning user within the throttle window, goes through
            // checkPrivacyAgreement, which skips the dialog once the user has agreed.
            if (isNoFirstOpen && isSplashOutOfTime) {
                if (MediaFileUtils.shouldSkipAd(this)) {
                    // 跳转到下一个页面
                    MainThreadHelper.getInstance().runOnMainDelayed(this::goToMain, 500L);
                    return;
                }
                if (isAdEnabled && !userManager.isReady()) {
                    // 初始化
                    if (TTAdSdk.getAdManager() == null) {
                        AdSdkManager.initAdSdk(this, new TTAdSdk.InitCallback() {
                            @Override
                            public void success() {
                                // 加载开屏
                                loadSplashAd();
                                getSharedConfig().putLong("isSplashOutOfTime", System.currentTimeMillis());
                            }

                            @Override
                            public void fail(int code, String msg) {
                                // A failed SDK setup still leads to the main screen after 500 ms.
                                MainThreadHelper.getInstance().runOnMainDelayed(this::proceedToMain, 500L);
                            }

                            private void proceedToMain() {
                                goToMain();
                            }
                        });
                    } else {
                        initAdNative();
                        // 加载开屏
                        loadSplashAd();
                        getSharedConfig().putLong("isSplashOutOfTime", System.currentTimeMillis());
                    }
                } else {
                    MainThreadHelper.getInstance().runOnMainDelayed(this::goToMain, 500L);
                }
            } else {
                MainThreadHelper.getInstance().runOnMainDelayed(() -> checkPrivacyAgreement (isAdEnabled), 2000);
            }
        } catch (Exception e) {
            // Any exception falls back to the main screen after 500 ms.
            LogUtils.exception(logTag, e);
            MainThreadHelper.getInstance().runOnMainDelayed(this::goToMain, 500L);
        }
    }

    /**
     * Without a stored agreement, the dialog is created once and reused. Cancel stores false,
     * finishes and shows the exit toast; confirm stores true, dismisses and goes to main. With a
     * stored agreement, this follows the same skip and ad rules as startSplash but checks
     * UserSession readiness, and after a successful SDK setup it goes to main without loading an
     * ad.
     */
    private void checkPrivacyAgreement (boolean isAdEnabled) {
        if (!getSharedConfig().getBoolean("isAgree")) {
            if (null == privacyDialog) {
                privacyDialog = new AgreementDialog(this, R.style.upload_dialog);
                privacyDialog.setChoiceListener(new AgreementDialog.ChoiceListener() {
                    @Override
                    public void onCancel() {
                        getSharedConfig().putBoolean("isAgree", false);
                        MainThreadHelper.getInstance().runOnMain(this::exitApp);
                    }

                    @Override
                    public void onConfirm() {
                        getSharedConfig().putBoolean("isAgree", true);
                        privacyDialog.dismiss();
                        goToMain();
                    }

                    private void exitApp() {
                        SplashActivity.this.finish();
                        showToast(getResources().getString(R.string.exit_toast));
                    }
                });
            }
            // 展示同意条款
            privacyDialog.show();
        } else {
            if (MediaFileUtils.shouldSkipAd(this)) {
                // 跳转到下一个页面
                MainThreadHelper.getInstance().runOnMainDelayed(this::goToMain, 500L);
                return;
            }
            if (isAdEnabled && !UserSession.getInstance().isReady()) {
                // 初始化
                if (TTAdSdk.getAdManager() == null) {
                    AdSdkManager.initAdSdk(this, new TTAdSdk.InitCallback() {
                        @Override
                        public void success() {
                            goToMain();
                        }

                        @Override
                        public void fail(int code, String msg) {
                            MainThreadHelper.getInstance().runOnMainDelayed(this::proceedToMain, 500L);
                        }

                        private void proceedToMain() {
                            goToMain();
                        }
                    });
                } else {
                    // 加载开屏
                    loadSplashAd();
                }
            } else {
                MainThreadHelper.getInstance().runOnMainDelayed(this::goToMain, 500L);
            }
        }
    }

    /**
     * When adNative is null this goes straight to main. Otherwise a 3000 ms fallback is queued and
     * the same timeout is passed to the SDK, so whichever fires first wins and goToMain ignores
     * the rest.
     */
    private void loadSplashAd() {  //开屏广告加载
        // 开屏广告加载的自定义参数信息
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(UserSession.getInstance().getRandomSplashAdId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        if (null == adNative) {
            goToMain();
            return;
        }
        //超时3秒跳转主页
        MainThreadHelper.getInstance().runOnMainDelayed(this::onAdTimeout, 3000L);
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.d(logTag, String.valueOf(message));
                goToMain();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(final TTSplashAd ad) {
                // A null ad leaves adLoaded false, so the 3 s fallback still navigates.
                if (ad == null) {
                    return;
                }
                adLoaded = true;
                final View splashView = ad.getSplashView();
                // The ad view is attached only while the container exists and the activity is not
                // finishing; otherwise the flow goes straight to main.
                if (null != splashView && null != mSplashContainer && !isFinishing ()) {
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(splashView);
                    VipLabelHelper.getInstance().show(SplashActivity.this, new VipLabel.VipLabelListener() {
                        // The ad's confirm button (shown with double confirm) clicks the ad; the
                        // remove-ads label opens the VIP page.
                        @Override
                        public void onVipButtonClick() {
                            if (null != splashView) splashView.performClick();
                        }

                        @Override
                        public void onRenewClick() {
                        }

                        @Override
                        public void onTrialClick() {
                            showVipPage(null);
                        }

                        @Override
                        public void close() {
                            goToMain();
                        }
                    });
                } else {
                    goToMain();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goToMain();
                    }
                });

                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean active = false;

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!active) {
                                active = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }

                        @Override
                        public void onIdle() {
                        }
                    });
                }
            }

            @MainThread
            @Override
            public void onTimeout() {
                goToMain();
            }
        }, 3000);
    }

    AgreementDialog privacyDialog;

    /**
     * Runs after 3 s; once an ad object has arrived it leaves navigation to the ad callbacks.
     */
    private void onAdTimeout() {
        if (adLoaded) {
            return;
        }
        goToMain();
    }

    /**
     * Only the first call acts. In the normal case it reports policy consent, marks the app as
     * opened before, which enables the ad path here and the promotion in MainV3Activity next time,
     * starts SDK setup asynchronously, opens the main route and finishes.
     */
    void goToMain() {
        if (navigated) {
            return;
        }
        navigated = true;
        if (this.isFront) {
            finish();
        } else {
            UMConfigure.submitPolicyGrantResult(this, true);
            getSharedConfig().putBoolean("isNoFirstOpen", true);
            JFTBaseApplication.instance.initSdksAsync();
            ARouter.getInstance().build("/ui/MainV3Activity").navigation();
            finish();
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(true, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When another activity already sits below this one in the task and the launcher's MAIN
        // intent reopens the app, the splash finishes at once without setting content.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. goToMain's guard keeps repeated runs from opening the main screen
        // twice.
        this.startSplash();
    }
}
