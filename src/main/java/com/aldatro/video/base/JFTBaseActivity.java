/*
 * The base screen that every subclass builds on, covering layout, server replies, permissions,
 * dialogs, click guarding and ads. onCreate wires everything up in order: it sets the binding,
 * reads the session and settings from JFTBaseApplication, registers on two EventBus instances and
 * injects route extras, and it creates the ad loader only once "isAgree" is set. Volley replies
 * enter through onResponse, and those with code "0" reach the subclass hook onResponseSuccess.
 * Banner, reward and full-screen ads all need adNative, and most ad paths also check isAdEnabled.
 * onDestroy clears the shared handler's pending posts and unregisters from both buses.
 */
package com.aldatro.video.base;

import android.Manifest;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.VolleyError;
import com.base.basemodule.activity.SimpleTitleBaseActivity;
import com.base.basemodule.cache.DataCache;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.density.UiUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.aldatro.video.R;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.aitask.ValueSelector;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshLoginFailRelatedViewEvent;
import com.aldatro.video.model.RefreshLoginSuccessRelatedViewEvent;
import com.aldatro.video.model.RefreshNetworkEvent;
import com.aldatro.video.model.RefreshPaySuccessRelatedViewEvent;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.vip.LoginManager;
import com.aldatro.video.ui.vip.VipManager;
import com.aldatro.video.utils.AdSdkManager;
import com.aldatro.video.utils.DialogManager;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.LoadingDialogUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.CardMessageDialog;
import com.aldatro.video.widget.InputDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.viewbinding.ViewBinding;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Generic over the screen's ViewBinding type, so binding is typed for each subclass; screens that
 * return null from createBinding lay out their own content.
 */
public class JFTBaseActivity<V extends ViewBinding> extends SimpleTitleBaseActivity {

    /** The screen's view binding, when its class gives one through createBinding(); set in onCreate. */
    protected V binding;

    /** Screens that lay out through a view binding return it here; the others set their content themselves. */
    public V createBinding() {
        return null;
    }


    /**
     * Callback for showRewardAd. onRewardVerified always receives null, and onRewardClosed fires
     * either after the ad closes or at once when no ad can be shown.
     */
    public interface RewardCallback {
        public void onRewardVerified(Object data);

        public void onRewardClosed();
    }

    /**
     * Receives the export file name: directly from checkExportAndRun when no dialog is needed, or
     * through ExportNameInputCallback when the export dialog is shown.
     */
    public interface FileNameCallback {
        public void onFileNameReady(String fileName);
    }

    /**
     * Created lazily on the first showLoadingDialog and reused after that; dismissLoadingDialog
     * hides it but keeps the instance.
     */
    protected CardMessageDialog loadingDialog;

    /**
     * Computed per instance from the runtime subclass, so log lines and the analytics fallback in
     * showVipPage name the concrete screen.
     */
    public final String logTag = getClass().getSimpleName();
    InputDialog confirmDialog;
    private InputDialog exitConfirmDialog;
    public ApiRequests activityHelper;
    public UserSession userManager;
    /**
     * Views made unclickable by avoidDouleClick, which restoreClickable re-enables together; null
     * means none are pending.
     */
    private ArrayList<View> disabledViews;
    private long lastClickTime;
    /**
     * A bus private to this screen, separate from EventBus.getDefault(); onCreate registers
     * handEvent on both, so an event posted to either bus reaches it.
     */
    private EventBus eventBus = new EventBus();
    /**
     * Id of the view that started the current one-second click guard, or -1 when no guard is
     * running.
     */
    private int clickedViewId = -1;
    /**
     * Time of the last first back press in exit(); starting at 0 means the first press always
     * shows the toast.
     */
    private long lastBackPressTime = 0;
    Dialog progressDialog = null;
    protected TTAdNative adNative;
    /**
     * Set by isTouchOutsideEditText to the EditText that last had focus, so dispatchTouchEvent can
     * clear its focus.
     */
    EditText focusedEditText = null;
    InputDialog exportDialog;
    /**
     * Listeners told by dispatchTouchEvent whenever a press lands outside the focused EditText;
     * they are only ever added, never removed.
     */
    private List<TouchListener> touchListeners = new ArrayList<>();
    /** The app's settings store, as handed over in onCreate. */
    protected DataCache sharedConfig;

    public interface TouchListener {
        void onOutsideTouch();
    }

    /**
     * Splits a server reply by its code. "0" counts as success, and any other code, null included,
     * goes to the error toast. An exception in either branch, such as a null token from
     * userManager, is logged and does not propagate.
     */
    private void handleResponse(BaseResponse response) {
        if (response == null) {
            return;
        }
        try {
            if (!"0".equals(response.code)) {
                showResponseError(response);
            } else {
                // Stores the reply's token only when it is non-empty and differs from the stored
                // one, so empty tokens never overwrite the session.
                if (!TextUtils.isEmpty(response.userToken) && !userManager.getToken().equals(response.userToken)) {
                    userManager.setToken(response.userToken);
                }
                onResponseSuccess(response);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }


    public void onResponseSuccess(BaseResponse response) {
    }

    public void onDataReady() {
    }

    /**
     * Closes the shared DialogManager dialog before the toast so the error is not hidden behind
     * it. The text is picked by ValueSelector from the code and from desc/msg combined by
     * StringUtils2.orDefault.
     */
    private void showResponseError(BaseResponse response) {
        DialogManager.getInstance().dismissDialog();
        showToast(ValueSelector.select(response.code, StringUtils2.orDefault(response.desc, response.msg)));
    }

    /**
     * The base answers true. Because of that, requestLogin without force returns early and
     * showVipPage skips the waiting dialog unless a subclass overrides this.
     */
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // The ad view starts hidden, and a banner shows it again only after it renders
        // successfully in loadBannerAd.
        setAdViewHidden(true);
        getLeftImage().setOnClickListener(v -> handleBackClick(v));
    }

    /**
     * The ad view is shown only when ads are enabled; when they are off it is forced to GONE
     * whatever hidden says.
     */
    private void setAdViewHidden(boolean hidden) {
        View adView = findViewById(R.id.ad_view);
        if (adView != null) {
            if (isAdEnabled()) {
                adView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        // The app bar and status bar get the same colour resource before subclass view setup runs
        // in initWebView.
        setAppBarColor(2131099973);
        setStatusBarColor(2131099973);
        initWebView();
    }

    /** Screens set up their own views here, once the content, the binding and the route's extras are in place. */
    public void initWebView() {
    }

    /**
     * Registers a callback for presses outside a focused EditText. Listeners are kept for the life
     * of the screen.
     */
    public void addTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    private void resetClickState() {
        restoreClickable();
    }

    /**
     * Re-enables every view collected by avoidDouleClick and ends the guard by clearing the list
     * and resetting clickedViewId to -1; it does nothing when no guard is active.
     */
    public void restoreClickable() {
        if (disabledViews != null) {
            for (View disabledView : disabledViews) {
                disabledView.setClickable(true);
            }
            disabledViews = null;
            clickedViewId = -1;
        }
    }

    protected void onLoginSuccess() {
    }

    protected void onNetworkRefresh() {
    }

    /**
     * By default a successful payment refreshes the screen the same way a login does.
     */
    protected void onPaySuccess() {
        onLoginSuccess();
    }

    /**
     * A ready user session turns ads off outright; otherwise the "enableAds" setting decides. Both
     * userManager and sharedConfig must be set by onCreate before this is called.
     */
    public boolean isAdEnabled() {
        return userManager.isReady() ? false : sharedConfig.getBoolean("enableAds");
    }

    /** Whether a swipe from the screen's edge may close this screen; editors turn it off. */
    protected boolean swipeBackEnabled = true;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnabled = enable;
    }

    /**
     * Closes every tracked activity through the application and then this one.
     */
    public void exitApp() {
        JFTBaseApplication.instance.finishActivities();
        finish();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * The close button is visible only while ads are enabled. A click hides both the button and
     * adContainer, so adContainer must be non-null by then.
     */
    public void bindCloseView(View closeButton, View adContainer) {
        if (null != closeButton) {
            closeButton.setVisibility(isAdEnabled() ? View.VISIBLE  : View.GONE);
            closeButton.setOnClickListener(v -> {
                closeButton.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
            });
        }
    }


    /**
     * Runs onGranted right away if all permissions are already granted. Otherwise it puts a hint
     * cover over the window and asks for them, and onGranted runs only after all are granted.
     */
    public void checkPermissions(String settingsTip,Runnable onGranted, String... permissions) {
        if (XXPermissions.isGranted(this, permissions)) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }

        // Without a ViewGroup decor view there is nowhere to add the cover, so a confirm dialog
        // carries the request through PermissionRequestCallback instead.
        View decorView = getWindow().getDecorView();
        if (!(decorView instanceof ViewGroup)) {
            confirmDialog = new InputDialog(this, new PermissionRequestCallback(this, permissions, onGranted, settingsTip), InputDialog.DialogType.EXIT, false);
            confirmDialog.setTitleText("").setMessageText(buildFullPermissionTip(permissions));
            confirmDialog.show();
            return;
        }

        // The cover is inflated without a parent and added directly to the decor view, so it lies
        // over the whole window until requestPermissions removes it.
        View hintView = LayoutInflater.from(this).inflate(2131493332, null);
        ((TextView) hintView.findViewById(R.id.tv_audio_permission_prompt_cover_tip_0)).setText(buildFullPermissionTip(permissions));
        ((TextView) hintView.findViewById(R.id.tv_audio_permission_prompt_cover_tip_1)).setText(buildPermissionTip(permissions));
        ((ViewGroup) decorView).addView(hintView);
        // Tapping the cover's content asks again, which lets the user retry after dismissing the
        // system prompt.
        hintView.findViewById(R.id.ll_content).setOnClickListener(v -> {
            onPermissionDialogClick( decorView, hintView, settingsTip, onGranted, permissions, v);
        });
        // The first request starts at once; the cover stays up while the system prompt is shown.
        requestPermissions(decorView, hintView, settingsTip, onGranted, permissions);
    }

    private String buildFullPermissionTip(String[] permissions){
        String fullTip = "";
        for (String permission : permissions) {
            if (Manifest.permission.CAMERA.equals(permission)){
                return fullTip;
            }
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)||Manifest.permission.READ_MEDIA_IMAGES.equals(permission)){
                return fullTip;
            }
            if (Manifest.permission.RECORD_AUDIO.equals(permission)){
                return fullTip;
            }
        }
        return fullTip;
    }
    private String buildPermissionTip(String[] permissions){
        String tip = "";
        for (String permission : permissions) {
            if (Manifest.permission.CAMERA.equals(permission)){
                return tip;
            }
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                return tip;
            }
            if (Manifest.permission.RECORD_AUDIO.equals(permission)){
                return tip;
            }
        }
        return tip;
    }

    private void onPermissionDialogClick(View decorView,View coverView,String settingsTip,Runnable onGranted,String[]permissions, View view){
        requestPermissions(decorView,coverView,settingsTip,onGranted, permissions);
    }

    /**
     * Asks for permissions through XXPermissions and always removes the cover, except on a
     * permanent denial, where the cover is removed only when the exit dialog is answered.
     */
    private void requestPermissions(View decorView,View coverView,String settingsTip,Runnable onGranted, String... permissions){
        XXPermissions.with(this).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                ((ViewGroup)decorView).removeView(coverView);
                // A partial grant still removes the cover but does not run onGranted; all must be
                // true.
                if (all && onGranted != null) {
                    onGranted.run();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // never means the system will not prompt again, so the exit dialog with
                // settingsTip is shown; either of its buttons removes the cover.
                if (never) {
                    showToast("");
                    showExitDialog(settingsTip,()->{
                        ((ViewGroup)decorView).removeView(coverView);
                    });
                } else {
                    ((ViewGroup)decorView).removeView(coverView);
                }
            }
        });
    }


    /**
     * Replaces the superclass's dialog with the card loading dialog, posted to the handler, and
     * returns null so the superclass holds no dialog of its own.
     */
    @Override
    public Dialog createDialog() {
        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        return null;
    }

    /**
     * Posting to the handler means the dialog is handled on the main thread after the current
     * work, even when called from a network callback.
     */
    public void showLoadingDelayed(BaseEditHandler.LoadingType loadingType) {
        handler.post(() -> showLoadingDialog(loadingType));
    }

    private void showLoadingDialog(BaseEditHandler.LoadingType loadingType) {
        if (loadingDialog == null) {
            loadingDialog = new CardMessageDialog(this);
        }
        // The message is not applied once the activity is finishing.
        if (!isFinishing()) {
            loadingDialog.setMessage(loadingType.message);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posted for the same reason as showLoadingDelayed, so a dismiss queued after a show runs
     * after it.
     */
    public void dismissLoadingLater() {
        handler.post(() -> dismissLoadingDialog());
    }

    // 1秒内重复点击同一控件时将其暂时禁用
    public void avoidDouleClick(View v) {
        // Every view passed in is disabled and collected, whichever branch follows, and stays
        // disabled until restoreClickable runs.
        if (null == this.disabledViews) {
            this.disabledViews = new ArrayList<>();
        }
        this.disabledViews.add(v);
        v.setClickable(false);
        // The first click starts the guard, and resetClickState re-enables all collected views
        // 1000 ms later. For example, a click at t=0 keeps the view unclickable until t=1000.
        if (this.clickedViewId == -1) {
            this.lastClickTime = Calendar.getInstance().getTimeInMillis();
            this.clickedViewId = v.getId();
            handler.postDelayed(() -> resetClickState(), 1000);
        } else if (v.getId() == this.clickedViewId) {
            if (Calendar.getInstance().getTimeInMillis() - this.lastClickTime < 1000) {
                v.setId(0);
            }
        } else if (v.getId() == 0) {
            this.lastClickTime = Calendar.getInstance().getTimeInMillis();
            v.setId(this.clickedViewId);
        }
    }

    public void backPressed(View v) {
        finish();
    }

    private void handleBackClick(View view) {
        backPressed(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is inspected, so each press triggers the keyboard handling once; every
        // event is still passed to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                View v = this.getCurrentFocus();
                // True only when the focused view is an EditText and the press lands outside its
                // bounds; the keyboard is hidden, listeners are told and focus is cleared.
                if (isTouchOutsideEditText(v, event)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        MediaUtils2.hideKeyboard(v);
                        for (TouchListener touchListener : touchListeners) {
                            touchListener.onOutsideTouch();
                        }
                        if (null != focusedEditText) {
                            focusedEditText.clearFocus();
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.exception(logTag, e);
            }
            return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Also records the EditText in focusedEditText as a side effect. Any focused view that is not
     * an EditText returns false.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            focusedEditText = (EditText) v;
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            // Window-relative bounds are compared with the event's coordinates. For an EditText at
            // (0,100) sized 300×50, a press at y=200 is outside. Comparisons are strict, so a
            // press exactly on an edge counts as outside.
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * A double press to quit. The first press shows the toast and records the time. A second press
     * within 2000 ms, for example at t+1500, exits; one at t+2500 only shows the toast again.
     */
    public void exit() {
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            showToast("再按一次退出程序");
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        // Finishes the activities first and then asks the application to exit.
        exitApp();
        JFTBaseApplication.instance.exitApp();
    }

    /**
     * Every close plays the slide-down exit animation, which matches the slide-up entry set in
     * onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.picture_anim_down_out);
    }

    /**
     * Each call resets the resource configuration to its defaults, so user settings such as font
     * scale do not change text and layout sizes.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Delivered on the main thread from either bus. Login and payment results first dismiss the
     * loading dialog shown by requestLogin or showVipPage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEvent(BaseEvent event) {
        if (event instanceof RefreshPaySuccessRelatedViewEvent) {
            dismissLoadingLater();
            showToast("");
            // The VIP flag is set before onPaySuccess, so subclass refreshes see the new status.
            userManager.setVip(true);
            onPaySuccess();
        } else if (event instanceof RefreshNetworkEvent) {
            onNetworkRefresh();
        } else if (event instanceof RefreshLoginSuccessRelatedViewEvent) {
            dismissLoadingLater();
            onLoginSuccess();
        } else if (event instanceof RefreshLoginFailRelatedViewEvent) {
            dismissLoadingLater();
        }
    }

    /**
     * Makes a tap on the ad view hide both itself and the given content view.
     */
    public void hideAd(View content) {
        View adView = findViewById(R.id.ad_view);
        if (null != adView) {
            adView.setOnClickListener(v -> {
                adView.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Loads one express banner into adContainer. Nothing happens when ads are disabled or adNative
     * was never created.
     */
    public void loadBannerAd(FrameLayout adContainer, String codeId, int w, int h) {
        if (!isAdEnabled()) {
            return;
        }
        if (null == adNative) {
            return;
        }
        // Old content is cleared before the request, so a failed load leaves the container empty
        // rather than stale.
        adContainer.removeAllViews();

        //设置广告参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)//广告位id
                .setSupportDeepLink(true)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setBidNotify(true)
                        .setAllowShowCloseBtn(true)
                        .build())
                .setAdCount(1)
                .setImageAcceptedSize(DensityUtils.dpToPx(this, w), DensityUtils.dpToPx(this, h))
                .build();

        // w and h are in dp and were converted to pixels for the accepted image size.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                adContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result leaves the already-cleared container as it is.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, which matches setAdCount(1).
                TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    // The ad is added only after rendering succeeds, and only then is the ad view
                    // made visible.
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                        setAdViewHidden(false);
                    }
                });
                ad.render();
            }
        });
    }

    /**
     * Called from onCreate only after "isAgree" is set; until then adNative stays null and every
     * ad loader returns early. A failure is logged and also leaves it null.
     */
    protected void initAdNative() {
        try {
            adNative = AdSdkManager.getAdManager().createAdNative(getApplicationContext());
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * The single ad cached for showRewardAd. It is replaced by each load and cleared once it has
     * been used.
     */
    private TTRewardVideoAd rewardVideoAd;

    public void loadRewardVideoIfEnabled(String codeId) {
        if (!isAdEnabled()) {
            return;
        }
        loadRewardAd(codeId, 1);
    }

    /**
     * Requests a reward video and stores it in rewardVideoAd when it loads or caches. direction is
     * passed on as the playback orientation, and every caller here uses 1.
     */
    private void loadRewardAd(String codeId, int direction) {
        if (!isAdEnabled()) {
            return ;
        }
        if (null == adNative) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setUserID(userManager.getUserId())//用户id
                .setOrientation(direction)//视频的播放方向
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors appear as a toast only when debug logging is on; otherwise they are
                // silent.
                if (LogUtils.debugEnabled) {
                    showToast(message);
                }
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is stored as soon as it loads, and again when onRewardVideoCached
                // delivers it.
                rewardVideoAd = ad;
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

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
                });
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                rewardVideoAd = ad;
            }
        });
    }

    /**
     * Decides whether export first shows the name dialog or gets an automatic name.
     */
    public void checkExportAndRun(String source,FileNameCallback callback) {
        boolean notFirstExport = DataCache.getInstance().getBoolean("isNotFirstExport");
        boolean showAd = MediaUtils2.isThrottleExpired("isOutOfExportTime");
        boolean adEnabled = isAdEnabled();
        // 开启广告且非首次导出时，由导出时间限制决定是否弹窗；否则只看是否开启广告
        if (!adEnabled || !notFirstExport) {
            // With ads off, or on the first export, the throttle check is ignored. For example,
            // adEnabled=true with no earlier export gives showAd=true, and adEnabled=false gives
            // false either way.
            showAd = adEnabled;
        }
        if (showAd) {
            // In the dialog path ExportNameInputCallback produces the name, and the extra button
            // opens the VIP page.
            exportDialog = new InputDialog(this, new ExportNameInputCallback(this, callback,source), InputDialog.DialogType.EXPORT, showAd);
            exportDialog.setExtraButtonListener(v -> onVipAdClick(v));
            exportDialog.setCancelText(getResources().getString( showAd?2131886194:2131886657)).setInputHint(getResources().getString(2131886581)).setHeadingText(getResources().getString(2131887122));
            exportDialog.show();
        } else {
            // Without a dialog, the first-export flag is recorded and the name is a 16-character
            // lowercase MD5 of the current millisecond time; nothing happens if callback is null.
            if (null != callback) {
                DataCache.getInstance().putBoolean("isNotFirstExport", true);
                callback.onFileNameReady(HashUtils.md5Lower16(System.currentTimeMillis() + ""));
            }
        }
    }

    /**
     * Without force, a logged-in user triggers nothing. With force, login always runs, and the
     * waiting dialog is shown only when not logged in; a login event on the bus later dismisses
     * it.
     */
    public void requestLogin(boolean force) {
        if (!force && isLoggedIn()) {
            return;
        }
        if (!isLoggedIn()) {
            showLoadingDelayed(BaseEditHandler.LoadingType.Login_Waiting);
        }
        LoginManager.getInstance().login(force);
    }

    /**
     * Opens the VIP or login flow and logs an analytics event. The event carries source, or this
     * screen's class name through StringUtils2.orDefault.
     */
    public void showVipPage(String source) {
        if (!isLoggedIn()) {
            showLoadingDelayed(BaseEditHandler.LoadingType.Login_Waiting);
        }
        VipManager.getInstance().openVipOrLogin();
        MobclickAgent.onEvent(this, "showVipPurchasePage", StringUtils2.orDefault(source, JFTBaseActivity.this.getClass().getSimpleName()));
    }


    /**
     * Dismisses any old progress dialog and the card loading dialog, and returns null in place of
     * a dialog.
     */
    @Override
    public Dialog createLoadingDialog() {
        super.createLoadingDialog();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
        dismissLoadingLater();
        return this.progressDialog;
    }

    private void onVipAdClick(View view) {
        showVipPage("showAd");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stores the settings that isAdEnabled and onCreate read through getSharedConfig.
     */
    public void applySettings(DataCache settings) {
        this.sharedConfig = settings;
    }

    public DataCache getSharedConfig() {
        return sharedConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is applied before the try block, so a failure below still leaves the layout
        // in place.
        binding = createBinding();
        if (binding != null) {
            setContentView(binding.getRoot());
        }
        try {
            // These must be set before any method that reads userManager or sharedConfig, such as
            // isAdEnabled or requestLogin; an exception here leaves the remaining steps undone.
            this.userManager = JFTBaseApplication.instance.getUserConfig();
            this.activityHelper = new ApiRequests(this);
            applySettings(JFTBaseApplication.instance.getSettings());
            // Registered on both buses, and onDestroy unregisters from both.
            EventBus.getDefault().register(this);
            eventBus.register(this);
            // Injects the ARouter extras into fields before initViews and initWebView use them.
            ARouter.getInstance().inject(this);
            if (getSharedConfig().getBoolean("isAgree")) {
                initAdNative();
            }
            overridePendingTransition(R.anim.picture_anim_up_in, 0);
            StatusBarUtils.setLightStatusBar(true, this);

            // When no storage path is stored yet, the app's files directory is saved as the
            // default.
            if (TextUtils.isEmpty(MediaUtils2.getStoragePath(this))) {
                MediaUtils2.setStoragePath(this,"empty",getFilesDir().getAbsolutePath());
            }
        } catch (Exception e) {
             LogUtils.exception(logTag, e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Removing all pending posts stops delayed click resets and loading dialog calls from
            // running after destruction.
            handler.removeCallbacksAndMessages(null);
            MainThreadHelper.getInstance().cancelAll();
            EventBus.getDefault().unregister(this);
            eventBus.unregister(this);
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    /**
     * A network error closes both the loading dialog and the shared dialog so neither stays up.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        try {
            LoadingDialogUtils.dismiss();
            DialogManager.getInstance().dismissDialog();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            MobclickAgent.onPause(this);
            // The shared dialog is closed only when DialogManager reports isReady, so leaving the
            // screen never leaves it open.
            if (DialogManager.getInstance().isReady()) {
                DialogManager.getInstance().dismissDialog();
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Only BaseResponse replies go through handleResponse; other objects reach only the
     * superclass.
     */
    @Override
    public void onResponse(Object object) {
        super.onResponse(object);
        if (object instanceof BaseResponse) {
            handleResponse((BaseResponse) object);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            MobclickAgent.onResume(this);
            // Re-enables views left disabled by a click that opened another screen before the
            // one-second reset ran.
            restoreClickable();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * The touch listener already set on the view (null when it has none), so that a screen can put
     * its own listener on the view and still pass each event on to the earlier one.
     */
    public View.OnTouchListener getTouchListener(View view) {
        try {
            // Reads View's private listener holder through reflection. Null is returned when the
            // view has no holder, and also when either field cannot be read, in which case the
            // failure is logged.
            java.lang.reflect.Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            java.lang.reflect.Field touchField = info.getClass().getDeclaredField("mOnTouchListener");
            touchField.setAccessible(true);
            return (View.OnTouchListener) touchField.get(info);
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
            return null;
        }
    }

    /**
     * Gives press feedback by dimming the view to half opacity on down and restoring it on up or
     * cancel. It replaces any touch listener the view already had.
     */
    public void onTouchListener(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
            }

            // Returning false leaves the event unconsumed, so clicks still fire.
            return false;
        });
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // Every click passes through the double-click guard before the keyboard is hidden.
        avoidDouleClick(view);
        UiUtils.hideKeyboard(this);
    }

    /**
     * A confirm dialog whose OK button dismisses it and then runs runnable; cancel does nothing
     * here.
     */
    public void showConfirmDialog(String message, Runnable runnable) {
        confirmDialog = new InputDialog(this, new InputDialog.InputCallback() {
            @Override
            public void sure(String s) {
                confirmDialog.dismiss();
                if (null != runnable) {
                    runnable.run();
                }
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.EXIT, false);
        confirmDialog.setTitleText("").setMessageText(message);
        confirmDialog.show();
    }

    /**
     * A non-cancelable dialog. OK exits the app; both buttons run runnable, which checkPermissions
     * uses to remove its cover.
     */
    final void showExitDialog(String message, Runnable runnable) {
        exitConfirmDialog = new InputDialog(this, new InputDialog.InputCallback() {
            @Override
            public void sure(String s) {
                JFTBaseApplication.instance.exitApp();
                exitConfirmDialog.dismiss();
                if (null != runnable) {
                    runnable.run();
                }
            }

            @Override
            public void cancel() {
                if (null != runnable) {
                    runnable.run();
                }
            }
        }, InputDialog.DialogType.EXIT, false);
        exitConfirmDialog.setTitleText("").setMessageText(message).setCancelText("");
        exitConfirmDialog.setCancelable(false);
        exitConfirmDialog.show();
    }

    /**
     * Shows the cached reward ad if there is one. When ads are disabled, onRewardClosed is called
     * at once and nothing loads.
     */
    public void showRewardAd(RewardCallback callback, String codeId) {
        if (!isAdEnabled()) {
            if (null != callback) {
                callback.onRewardClosed();
            }
            return;
        }

        if (null != rewardVideoAd) {
            TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                // Per-show state: rewardClosed keeps onRewardClosed to a single call, and the
                // other two record whether the video finished or a valid reward arrived.
                boolean rewardClosed = false;
                boolean videoVerified = false;
                boolean rewardArrived = false;

                @Override
                public void onAdShow() {
                    rewardClosed = false;
                }

                @Override
                public void onAdVideoBarClick() {
                    LogUtils.info(logTag, " onAdVideoBarClick");
                }

                @Override
                public void onAdClose() {
                    // Only the first close with a callback acts. onRewardClosed is reported only
                    // if the video completed or a valid reward arrived; a skipped ad closes
                    // without it. After that the next ad is requested.
                    if (!rewardClosed && null != callback) {
                        rewardClosed = true;
                        if (videoVerified || rewardArrived) {
                            callback.onRewardClosed();
                        }
                        rewardVideoAd = null;
                        loadRewardAd(codeId, 1);
                    }
                }

                @Override
                public void onVideoComplete() {
                    if (!rewardClosed && null != callback) {
                        rewardVideoAd = null;
                        videoVerified = true;
                    }
                }

                @Override
                public void onVideoError() {
                    LogUtils.info(logTag, " onVideoError");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    // Reports the reward as soon as it is verified, independent of the close
                    // handling, and clears the used ad.
                    if (null != callback) {
                        callback.onRewardVerified(null);
                        rewardVideoAd = null;
                    }
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    rewardArrived = isRewardValid;
                    LogUtils.info(logTag, rewardType + " onRewardArrived");
                }

                @Override
                public void onSkippedVideo() {
                    LogUtils.info(logTag, "onSkippedVideo");
                }
            };

            // The listener is attached before showing so that no event is missed.
            rewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);
            rewardVideoAd.showRewardVideoAd(JFTBaseActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "Scenes");
            // A new ad is requested right after showing so that the next call has one ready.
            loadRewardAd(codeId, 1);
        } else {
            // With nothing cached, a load starts for next time and the caller is told at once that
            // no reward was shown.
            loadRewardVideoIfEnabled(codeId);
            if (null != callback) {
                callback.onRewardClosed();
            }
        }
    }

    public void showCustomExitDialog(InputDialog.InputCallback callback) {
        // A null callback falls back to one that simply closes the screen on OK.
        InputDialog simpleDialog = new InputDialog(this, callback != null ? callback : new InputDialog.InputCallback() {
            @Override
            public void sure(String s) {
                finish();
            }

            @Override
            public void cancel() {
            }
        }, InputDialog.DialogType.EXIT, false);
        simpleDialog.show();
    }


    /**
     * Loads a full-screen video and shows it as soon as it loads. Only the presence of adNative is
     * checked, and the ad-unit id comes from the session.
     */
    public void loadFullScreenAd() {
        if (null == adNative) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(UserSession.getInstance().getAdText(6)) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(120, 160)
                .setImageAcceptedSize(120, 160)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setAdCount(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setVolume(0.7f)
                        .setBidNotify(true)
                        .setAllowShowCloseBtn(true)
                        .build())
                .build();

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Shown from the load callback without waiting for the cache callback; errors are
                // only logged.
                ad.showFullScreenVideoAd(JFTBaseActivity.this);
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.error(JFTBaseActivity.this.logTag, code + "" + message);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }
}
