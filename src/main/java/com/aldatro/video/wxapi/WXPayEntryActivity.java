/*
 * Receives the WeChat payment result through the SDK and reports it. Each failure path (denied,
 * cancelled or any other code) shows a toast, logs a Umeng event, posts a
 * RefreshPayFailRelatedViewEvent on the default EventBus with the same message, and finishes.
 * Success of a pay command notifies VipManager instead.
 */
package com.aldatro.video.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.RefreshPayFailRelatedViewEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import com.aldatro.video.ui.vip.VipManager;

public class WXPayEntryActivity extends JFTBaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // The SDK parses the launching intent and calls onResp with the payment result.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                showToast(getString(R.string.pay_rejected));
                MobclickAgent.onEvent(this, "PAY_AUTH_DENIED");
                EventBus.getDefault().post(new RefreshPayFailRelatedViewEvent(getString(R
                        .string.pay_rejected)));
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                showToast(getString(R.string.pay_cancelled));
                MobclickAgent.onEvent(this, "PAY_CANCEL");
                EventBus.getDefault().post(new RefreshPayFailRelatedViewEvent(getString(R
                        .string.pay_cancelled)));
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    VipManager.getInstance().onPaySuccess();
                    finish();
                }
                // The success event is logged for every ERR_OK result, whatever its command type.
                MobclickAgent.onEvent(this, "PAY_SUCCESS");
                break;
            default:
                // Codes other than denied, cancelled and OK are treated as a return from payment
                // without success.
                showToast(getString(R.string.pay_returned));
                MobclickAgent.onEvent(this, "PAY_BACK");
                EventBus.getDefault().post(new RefreshPayFailRelatedViewEvent(getString(R
                        .string.pay_returned)));
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A reused instance handles the new result the same way; unlike the login entry, it does
        // not finish here itself.
        api.handleIntent(intent, this);
    }
}
