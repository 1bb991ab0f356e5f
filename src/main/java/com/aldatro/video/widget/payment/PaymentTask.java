/*
 * Runs an Alipay payment for a prepared order string and tells the user the outcome. startPay runs
 * pay on a background thread, because PayTask.payV2 returns its result map only when the payment
 * flow ends. postResult then moves the handling to the main thread, where handleResult shows a
 * toast or tells VipManager that payment succeeded.
 */
package com.aldatro.video.widget.payment;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.vip.VipManager;
import com.aldatro.video.utils.MainThreadHelper;

import java.util.Map;

import base.toast.ToastUtils;

public class PaymentTask {
    protected final String tag = PaymentTask.class.getSimpleName();
    private final JFTBaseActivity activity;
    private final String orderInfo;

    public PaymentTask(final JFTBaseActivity activity, final String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    private void pay() {
        //创建支付授权对象
        PayTask payTask = new PayTask(activity);
        //传入支付订单，返回结果
        Map<String, String> result = payTask.payV2(orderInfo, true);
        // 1 is the only what value ever posted; handleResult treats any other value as a failure.
        postResult(result, 1); //发布结果，1 表示支付宝支付
    }

    private void handleResult(Map result, int what) {
        // A null map is reported as a failed payment, with a log line and a toast.
        if (result == null) {
            LogUtils.error(tag, "支付失败, 返回的 Message 为空");
            ToastUtils.show("支付失败");
            return;
        }
        // 支付宝支付返回的结果
        if (what == 1) {
            //解析返回结果
            PayResult payResult = new PayResult(result);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // Only status 9000 counts as success; TextUtils.equals also accepts a null status
            // here.
            if (TextUtils.equals(resultStatus, "9000")) {
                //支付成功
                VipManager.getInstance().onPaySuccess();
            } else {
                StringBuilder message = new StringBuilder();
                // Each known non-success status gets its own toast text; an unknown code such as
                // "7000" falls to default and shows a plain failure message.
                switch (resultStatus) {
                    case "8000":
                        message.append("订单处理中，如有疑问，请联系客服");
                        break;
                    case "4000":
                        message.append("支付失败，请确认是否已安装支付宝");
                        break;
                    case "5000":
                        message.append("支付失败，支付请求重复");
                        break;
                    case "6001":
                        message.append("支付取消");
                        break;
                    case "6002":
                        message.append("支付失败，网络连接出错");
                        break;
                    case "6004":
                        message.append("支付异常，若以支付成功，请联系客服");
                        break;
                    default:
                        message.append("支付失败");
                        break;
                }
                ToastUtils.show(message.toString());
            }
        } else {
            LogUtils.error(tag, "支付失败, 返回的 msg.what 与 AlipayManager.SDK_PAY_FLAG 不匹配");
            ToastUtils.show("支付失败");
        }
    }

    private void postResult(Map<String, String> result, int what) {
        MainThreadHelper.getInstance().runOnMain(() -> handleResult(result, what));
    }

    public void startPay() {
        MainThreadHelper.getInstance().runOnBackground(this::pay);
    }
}
