/*
 * Runs the one-tap phone number login flow through the gateway auth SDK as a single shared
 * instance. startOneClickLogin fetches the SDK info from the server; initAuthHelper then
 * configures PhoneNumberAuthHelper and opens the auth page on the main thread. tokenListener
 * receives the result, and on success fetchPhoneByToken asks the server for the bound phone, saves
 * it to UserSession and notifies the callback. The activity field holds the caller for one flow
 * and is cleared wherever the login page is quit.
 */
package com.aldatro.video.login;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.adapter.ActivityResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.GetUserPhoneByTokenResponse;
import com.aldatro.video.model.GetUserTokenInfoResponse;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.UserSession;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.nirvana.tools.core.ComponentSdkCore;

public class OneClickLoginManager {

    private static final String TAG = "f";
    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call.
     */
    private static final class SingletonHolder {
        static final OneClickLoginManager INSTANCE = new OneClickLoginManager();
    }

    private PhoneNumberAuthHelper authHelper;
    /**
     * Filled from the server's info in startOneClickLogin before initAuthHelper passes it to
     * setAuthSDKInfo; empty until then.
     */
    private String authInfo = "";
    /**
     * Kept across flows; only setCallback changes it.
     */
    private OnPhoneBoundCallback callback;
    private JFTBaseActivity activity;

    public static OneClickLoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void initAuthHelper(JFTBaseActivity activity) {
        this.activity = activity;
        // The same tokenListener is passed here and set again through setAuthListener in
        // openAuthPage.
        authHelper = PhoneNumberAuthHelper.getInstance(activity, tokenListener);
        authHelper.getReporter().setLoggerEnable(LogUtils.debugEnabled);
        authHelper.setAuthSDKInfo(authInfo);
        MainThreadHelper.getInstance().runOnMain(() -> {
            openAuthPage(activity);
        });
    }

    private void fetchPhoneByToken(String token) {
        // 努力谋取最后绑定上的手机号
        JFTBaseActivity activity = this.activity;
        // A null activity means the flow has already ended, so the loading state is hidden and no
        // request is sent.
        if (activity == null) {
            authHelper.hideLoginLoading();
            return;
        }
        activity.activityHelper.getPhoneByToken(token, new RequestOptions(false, false, new ActivityResponseListener<GetUserPhoneByTokenResponse>(activity) {
            @Override
            protected void onSuccess(GetUserPhoneByTokenResponse response) {
                // Without phone data, the login page closes with no toast, session update or
                // callback.
                if (response.data == null) {
                    authHelper.hideLoginLoading();
                    authHelper.quitLoginPage();
                    OneClickLoginManager.this.activity = null;
                    return;
                }
                LogUtils.info(TAG, "getUserPhoneByToken, phone:" + response.data.phone);
                authHelper.hideLoginLoading();
                authHelper.quitLoginPage();
                // The toast reads the activity field before it is cleared on the next line;
                // swapping the two would dereference null.
                OneClickLoginManager.this.activity.showToast("已绑定您手机号：" + response.data.phone);
                OneClickLoginManager.this.activity = null;
                // The number is stored in the session before the callback runs, so onPhoneBound
                // sees it.
                UserSession.getInstance().setUserPhone(response.data.phone);
                if (callback != null) {
                    callback.onPhoneBound();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                authHelper.hideLoginLoading();
                // As on success, the toast uses the activity before the field is cleared.
                OneClickLoginManager.this.activity.showToast("绑定异常，请稍后重拾");
                authHelper.quitLoginPage();
                OneClickLoginManager.this.activity = null;
            }
        }));
    }

    private final TokenResultListener tokenListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String s) {
            LogUtils.info(TAG, "onTokenSuccess：" + s);
            try {
                TokenRet tokenRet = TokenRet.fromJson(s);
                // The log text marks 600001 as the auth page opening, and that code is only
                // logged; 600000 clears the auth listener, then exchanges the token for the phone.
                if ("600001".equals(tokenRet.getCode())) {
                    LogUtils.info(TAG, "唤起授权页成功：" + s);
                }
                if ("600000".equals(tokenRet.getCode())) {
                    authHelper.setAuthListener(null);
                    fetchPhoneByToken(tokenRet.getToken());
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
        }

        @Override
        public void onTokenFailed(String s) {
            LogUtils.info(TAG, "onTokenFailed：" + s);
            // Loading is hidden first, even if parsing the result throws below.
            authHelper.hideLoginLoading();
            try {
                TokenRet tokenRet = TokenRet.fromJson(s);
                // 700000 is logged as a user cancel with no toast, other codes show the fallback
                // message, and a parse failure shows neither.
                if ("700000".equals(tokenRet.getCode())) {
                    LogUtils.info(TAG, "CODE_ERROR_USER_CANCEL：" + s);
                } else {
                    Toast.makeText(ComponentSdkCore.getApplicationContext(), "一键登录失败切换到其他登录方式", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
            // The page is quit and the listener and activity are cleared whatever the code was.
            authHelper.quitLoginPage();
            authHelper.setAuthListener(null);
            OneClickLoginManager.this.activity = null;
        }
    };

    private void openAuthPage(JFTBaseActivity jftBaseActivity) {
        AuthPageBuilder builder = new AuthPageBuilder(jftBaseActivity, authHelper);
        builder.build();
        authHelper.userControlAuthPageCancel();
        authHelper.setAuthListener(tokenListener);
        // The listener is set just before requesting the token; the second argument is the timeout
        // in milliseconds (5000 = 5 s).
        authHelper.getLoginToken(jftBaseActivity, 5000);
    }

    public void startOneClickLogin(JFTBaseActivity activity) {
        // Loading is shown before the info request, and each outcome of that request calls
        // dismissLoadingLater.
        activity.showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        activity.activityHelper.getPhoneInfo(new RequestOptions(false, false, new ActivityResponseListener<GetUserTokenInfoResponse>(activity) {
            @Override
            protected void onSuccess(GetUserTokenInfoResponse response) {
                // Without data the loading state is dismissed and the flow stops.
                if (response.data == null) {
                    activity.dismissLoadingLater();
                    return;
                }
                // authInfo must be set before initAuthHelper, which hands it to the SDK.
                authInfo = response.data.info;
                activity.dismissLoadingLater();
                initAuthHelper(activity);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                activity.dismissLoadingLater();
            }
        }));
    }

    /**
     * Notified only after a phone number from the server has been stored in the session.
     */
    public interface OnPhoneBoundCallback {
        void onPhoneBound();
    }

    /**
     * Replaces any earlier callback; passing null turns notification off.
     */
    public void setCallback(OnPhoneBoundCallback callback) {
        this.callback = callback;
    }

}
