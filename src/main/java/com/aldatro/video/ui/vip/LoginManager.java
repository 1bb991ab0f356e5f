/*
 * Starts a WeChat sign-in and brings the client's state up to date afterwards. login sends the
 * user to the agreement page until a stored settings flag is set, and otherwise sends the WeChat
 * auth request itself, with its state recording whether VIP purchase should open afterwards.
 * onLoginSucceeded can pass that choice on to VipManager.openVipOrLogin. refreshUserData loads the
 * profile and the feature switches into the UserSession singleton and posts EventBus events so
 * that views read them again.
 */
package com.aldatro.video.ui.vip;

import android.text.TextUtils;

import base.toast.ToastUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.MagicEnableBean;
import com.aldatro.video.model.RefreshLoginSuccessRelatedViewEvent;
import com.aldatro.video.model.ReloadHomeToolsEvent;
import com.aldatro.video.model.UserInfoBean;
import com.aldatro.video.ui.audiofx.AudioEditorManager;
import com.aldatro.video.utils.UserSession;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LoginManager {

    private volatile static LoginManager instance;

    /**
     * Log tag passed to LogUtils when applying the feature switches fails.
     */
    private static final String TAG = "i";

    /** Screens that wait for the end of a WeChat sign-in; each leaves once its sign-in flow ends. */
    private final Set<Object> listeners = new CopyOnWriteArraySet<>();

    private LoginManager() {

    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock makes sure only one instance is ever created.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Until the "has_login_to_new_page3" setting is true, the agreement page opens instead of
     * WeChat and receives afterLoginOpenCharge as "tag_to_recharge". For example, a first call
     * with true opens that page, while a later call after the flag is set goes straight to
     * sendWxLoginRequest(true).
     */
    public void login(boolean afterLoginOpenCharge) {

        boolean isReadServiceProtocol = JFTBaseApplication.instance.getSettings().getBoolean("has_login_to_new_page3");
        if (!isReadServiceProtocol) {
            ARouter.getInstance()
                    .build("/ui/other/UserAgreementActivity")
                    .withBoolean("tag_to_recharge", afterLoginOpenCharge)
                    .navigation();
        } else {
            sendWxLoginRequest(afterLoginOpenCharge);
        }
    }

    /**
     * WeChat returns the state string with its auth response, so the state carries the charge
     * choice: true gives "jy_login_chargeVip", and false keeps "jy_login".
     */
    private void sendWxLoginRequest(boolean afterLoginOpenCharge) {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "jy_login";
        if (afterLoginOpenCharge) {
            req.state = "jy_login_chargeVip";
        }

        // sendReq returns false when the request could not be handed to WeChat; the user then only
        // sees a toast, and nothing is retried.
        boolean success = JFTBaseApplication.instance.getWxApi().sendReq(req);
        if (!success) {
            ToastUtils.show("微信登录失败");
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Takes the VIP path only when asked to, when a user id is stored and when
     * UserSession.isReady() is false; in every other case only the success toast is shown.
     */
    public void onLoginSucceeded(boolean shouldOpenVipAfterLogin) {
        ToastUtils.show("登陆成功");
        if (shouldOpenVipAfterLogin) {
            if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
                if (!UserSession.getInstance().isReady()) {
                    VipManager.getInstance().openVipOrLogin();
                }
            }
        }
    }

    /**
     * Sends two requests through the activity's helper at once; they complete independently, so no
     * order between the two result handlers can be assumed.
     */
    public void refreshUserData(JFTBaseActivity activity) {

        activity.activityHelper.getUserProfile(
                UserSession.getInstance().getUserId(),
                new RequestOptions(false, false, new CacheableResponseListener<UserInfoBean>() {

                    @Override
                    public void onResult(UserInfoBean response, String cacheKey, ResponseCallback<UserInfoBean> responseCallback) {
                        super.onResult(response, cacheKey, responseCallback);
                        // The profile is stored before the event is posted, so views that refresh
                        // on the event read the new data.
                        UserSession.getInstance().saveUserProfile(response.data);
                        EventBus.getDefault().post(new RefreshLoginSuccessRelatedViewEvent());
                    }
                }));
        activity.activityHelper.getMagicEnableInfo(
                new RequestOptions(false, false, new CacheableResponseListener<MagicEnableBean>() {
                    @Override
                    public void onResult(MagicEnableBean response, String cacheKey, ResponseCallback<MagicEnableBean> responseCallback) {
                        super.onResult(response, cacheKey, responseCallback);
                        // Any exception here, such as a missing data object, is logged and the
                        // remaining setters are skipped, while values already set stay in place.
                        try {
                            UserSession.getInstance().setEnableMagic(response.data.enabled);
                            UserSession.getInstance().setEnableBookVideo(response.data.enableBookVideo);
                            UserSession.getInstance().setAdInfo(response.data.adInfo);
                            // Splash ad ids come from adInfo when it is present and otherwise from
                            // the top-level field of the response.
                            if (response.data.adInfo != null) {
                                UserSession.getInstance().setRandomSplashAdId(response.data.adInfo.splashAdIds);
                            } else {
                                // 兼容获取
                                UserSession.getInstance().setRandomSplashAdId(response.data.splashAdIds);
                            }
                            UserSession.getInstance().setMagicOrder(response.data.magicOrder);
                            UserSession.getInstance().setDisabledFeatures(response.data.disableFeatures);
                            UserSession.getInstance().setEnableVipTips(response.data.enableVipTips);
                            UserSession.getInstance().setEnableVideoScript(response.data.enableVideoScript);
                            UserSession.getInstance().setShowTemplateBanner(response.data.showTemplateBanner);
                            UserSession.getInstance().setBindPhoneWhenPurchased(response.data.bindPhoneWhenPurchased);
                            UserSession.getInstance().setExtraParam(response.data.puzzleTemplate);
                            UserSession.getInstance().setChannelCode(response.data.huaWeiKey);
                            UserSession.getInstance().setMagicFaceBindPhone(response.data.magicFaceBindPhone);
                            UserSession.getInstance().setMagicAiDraw(response.data.enableAIDraw);
                            // The "abcd" channel always has these features enabled
                            if (ApiRequests.getChannel().equals("abcd")) {
                                UserSession.getInstance().setEnableMagic(true);
                                UserSession.getInstance().setEnableBookVideo(true);
                            }
                            // Runs after all switches are stored, so the audio key setup and the
                            // home tools reload both see the updated session.
                            AudioEditorManager.getInstance().initApiKey();
                            EventBus.getDefault().post(new ReloadHomeToolsEvent());
                        } catch (Exception e) {
                            LogUtils.exception(TAG, e);
                        }
                    }
                }));
    }
}
