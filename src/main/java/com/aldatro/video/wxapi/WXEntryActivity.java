/*
 * Completes a WeChat login after the WeChat app calls back into this activity, and then closes.
 * The SDK delivers the callback through handleIntent to onResp. On a granted auth, onResp saves
 * the auth code and asks activityHelper for a token. That answer arrives in onResponseSuccess as a
 * WxTokenBean, which stores the user id and runs loadUserInfo to fetch the WeChat profile over
 * HTTP. The profile is then sent to the backend, and its WxUpdateBean answer saves the profile,
 * tells LoginManager the login succeeded and sends an "authlogin" broadcast before finishing.
 */
package com.aldatro.video.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.UserInfoBean;
import com.aldatro.video.model.WxTokenBean;
import com.aldatro.video.model.WxUpdateBean;
import com.aldatro.video.model.WxUserInfoBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.ui.vip.LoginManager;
import com.base.basemodule.model.BaseResponse;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXEntryActivity extends JFTBaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Set in onResp, true only when the auth state equals "jy_login_chargeVip", and passed to
     * onLoginSucceeded once the profile update returns.
     */
    private boolean chargeVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity shows no content of its own, so a transparent decor keeps it from covering
        // the screen during the login round trip.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        // The SDK parses the WeChat intent and calls back onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Failed activityHelper requests, such as the token or profile update, end here, and the
        // activity closes after the base handling.
        super.onErrorResponse(volleyError);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        try {
            // Denied, cancelled and unknown codes each detach this activity from LoginManager,
            // show a toast and finish, so no later login callback reaches it.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //用户拒绝授权
                    LoginManager.getInstance().removeListener(this);
                    showToast("访问被拒绝");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //用户取消
                    LoginManager.getInstance().removeListener(this);
                    showToast("访问取消");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    //用户同意
                    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                        SendAuth.Resp res = (SendAuth.Resp) resp;
                        // For example, a request sent with state "jy_login_chargeVip" marks this
                        // login as part of a VIP purchase; any other state, or null, leaves it
                        // false.
                        chargeVip = "jy_login_chargeVip".equals(res.state);
                        String code = res.code; //即为所需的code
                        // The code is kept in a private preferences file named "wx_auth_code"
                        // under the same key; apply writes it to disk in the background.
                        SharedPreferences preferences = this
                                .getApplicationContext().getSharedPreferences(
                                        "wx_auth_code",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("wx_auth_code", code);
                        editor.apply();

                        // The token answer comes back through onResponseSuccess, and failures come
                        // back through onErrorResponse.
                        activityHelper.getWeixinToken(code, new RequestOptions(false, false, this));
                    } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                        // A share or send-message result needs no login work, so the activity
                        // simply closes.
                        finish();
                    } else {
                        finish();
                    }
                    break;
                default:
                    LoginManager.getInstance().removeListener(this);
                    showToast("返回");
                    finish();
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown while handling the result is logged after detaching from
            // LoginManager.
            LoginManager.getInstance().removeListener(this);
            LogUtils.error(logTag, e);
        }
    }

    @Override
    public void onResponseSuccess(BaseResponse response) {
        super.onResponseSuccess(response);
        try {
            // The two backend answers form a chain: a token bean starts the profile fetch, and an
            // update bean ends the login.
            if (response instanceof WxTokenBean) {
                WxTokenBean bean = (WxTokenBean) response;
                // The user id is stored before the fetch because loadUserInfo later reads it back
                // through getUserId for the backend update.
                userManager.setUserId(bean.data.userId);
                loadUserInfo(bean.data.access_token, bean.data.openid);
            } else if (response instanceof WxUpdateBean) {
                UserInfoBean.Data data = ((WxUpdateBean) response).data;
                userManager.saveUserProfile(data);
                LoginManager.getInstance().removeListener(this);
                LoginManager.getInstance().onLoginSucceeded(chargeVip);
                Intent intent = new Intent();
                intent.setAction("authlogin");
                // Receivers that listen for the "authlogin" action learn that the login finished.
                sendBroadcast(intent);
                finish();
            }
        } catch (Exception e) {
            LogUtils.error(logTag, e);
            LoginManager.getInstance().removeListener(this);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // setIntent makes getIntent return the new callback intent, and the activity finishes
            // right after the SDK has dispatched it.
            setIntent(intent);
            api.handleIntent(intent, this);
            finish();
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        }
    }

    private void loadUserInfo(String accessToken, String wxOpenId) {
        // The token and openid come from the backend token answer and go into the query of the
        // WeChat userinfo endpoint.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + wxOpenId;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        OkHttpClient client = new OkHttpClient();
        // enqueue runs the call asynchronously, and OkHttp invokes these callbacks on its own
        // worker thread, not the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read as a string, and Gson maps its openid, headimgurl and
                    // nickname fields into the bean.
                    String resp = response.body().string();
                    WxUserInfoBean bean = new Gson().fromJson(resp, WxUserInfoBean.class);
                    userManager.setOpenId(bean.openid);
                    userManager.setWxImgUrl(bean.headimgurl);
                    // The answer to this update arrives in onResponseSuccess as a WxUpdateBean,
                    // which completes the login.
                    activityHelper.updateWeixinUser(userManager.getUserId(), bean.openid, bean.headimgurl, bean
                            .nickname, new RequestOptions(false, false, WXEntryActivity.this));
                } catch (Exception e) {
                    LogUtils.error(logTag, e);
                    LoginManager.getInstance().removeListener(WXEntryActivity.this);
                    finish();
                }
            }
        });
    }
}
