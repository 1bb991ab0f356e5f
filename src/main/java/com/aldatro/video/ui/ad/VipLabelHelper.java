/*
 * Adds a VipLabel to the top centre of an activity's content area half a second after a show
 * request, through a lazily created singleton. The label is added only when at least one of the
 * two session flags that VipLabel checks is on. The last created label is kept in a field that
 * each show call replaces.
 */
package com.aldatro.video.ui.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.aldatro.video.utils.UserSession;

import java.util.ArrayList;
import java.util.List;

public class VipLabelHelper {
    private static VipLabelHelper instance;

    /**
     * Static list of ten activity simple names, filled once when the class loads; nothing else in
     * this class reads it.
     */
    private static List<String> activityNames = new ArrayList<>();
    private VipLabel vipLabel;

    static {
        activityNames.add("PortraitADActivity");
        activityNames.add("RewardvideoPortraitADActivity");
        activityNames.add("RewardvideoLandscapeADActivity");
        activityNames.add("TTRdEpVdActivity");
        activityNames.add("TTRdVkActivity");
        activityNames.add("TTRewardExpressVideoActivity");
        activityNames.add("TTRewardVideoActivity");
        activityNames.add("XMRewardVideoActivity");
        activityNames.add("KsRewardVideoActivity");
        activityNames.add("KSRewardLandScapeVideoActivity");
    }

    private VipLabelHelper() {
    }

    public static VipLabelHelper getInstance() {
        if (instance == null) {
            synchronized (VipLabelHelper.class) {
                if (instance == null) {
                    instance = new VipLabelHelper();
                }
            }
        }
        return instance;
    }

    public void show(Activity activity, VipLabel.VipLabelListener listener) {
        showVipLabelDelayed(activity, listener);
    }

    /**
     * The delayed runnable is posted to the calling thread's Looper, so this must run on a thread
     * that has one, such as the main thread.
     */
    private void showVipLabelDelayed(Activity activity, VipLabel.VipLabelListener listener) {
        if (activity == null) {
            return;
        }
        // 延迟 500ms 后在内容区顶部居中添加 VIP 标签
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }

                // Both flags off would leave VipLabel with its VIP button and trial area
                // invisible, so no label is added in that case.
                if (!UserSession.getInstance().isHasDoubleConfirm() && !UserSession.getInstance().isHasShowVipRemoveAds()) {
                    return;
                }
                FrameLayout contentView = activity.findViewById(android.R.id.content);
                // The field now points to the new label; an earlier label that is already attached
                // stays in its parent because nothing here removes it.
                vipLabel = new VipLabel(activity, listener);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // With only horizontal gravity, FrameLayout places the child at the top by
                // default, giving the top-centre position.
                params.gravity = Gravity.CENTER_HORIZONTAL;
                contentView.addView(vipLabel, params);
            }
        }, 500);
    }
}
