/*
 * Sends a VIP request either to sign-in or to the purchase page, depending on whether a user id is
 * stored. It also applies a completed payment by marking the session as VIP and posting a refresh
 * event.
 */
package com.aldatro.video.ui.vip;

import android.text.TextUtils;

import base.toast.ToastUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aldatro.video.model.RefreshPaySuccessRelatedViewEvent;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.UserSession;

import org.greenrobot.eventbus.EventBus;

public class VipManager {

    private volatile static VipManager instance;

    private VipManager() {

    }

    public static VipManager getInstance() {
        if (instance == null) {
            synchronized (VipManager.class) {
                if (instance == null) {
                    instance = new VipManager();
                }
            }
        }
        return instance;
    }

    public void openVipOrLogin() {

        if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            // Passes true so that the sign-in flow can come back to the purchase page once it
            // succeeds.
            LoginManager.getInstance().login(true);
        } else {
            ARouter.getInstance().build("/widget/NewVipActivity").navigation();
        }
    }

    public void onPaySuccess() {
        // Only the toast is posted to the main thread; the session update and the event run at
        // once on the caller's thread, so they can happen before the toast appears.
        MainThreadHelper.getInstance().runOnMain(() -> {
            ToastUtils.show("恭喜您成为尊贵的VIP用户，您已获得所有的功能权限！");
        });
        UserSession.getInstance().setVip(true);
        EventBus.getDefault().post(new RefreshPaySuccessRelatedViewEvent());
    }
}
