package com.aldatro.video.ui.other;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.databinding.ActivityAboutUsBinding;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.UserSession;

/**
 * About us (Settings → 关于我们): the app's version, the user's id, and the agreement, privacy and
 * permission pages that Settings opens too.
 */
@Route(path = "/ui/other/AboutUsActivity")
public class AboutUsActivity extends JFTBaseActivity<ActivityAboutUsBinding> {

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleText2("关于我们");
        binding.tvVersion.setText(MediaUtils2.getVersionName(this));
        String userId = UserSession.getInstance().getUserId();
        binding.tvId.setText(TextUtils.isEmpty(userId) ? "" : userId);
        binding.tvAgreement.setOnClickListener(v -> openPage(getResources().getString(2131886254), binding.tvAgreement.getText().toString()));
        binding.tvPrivacy.setOnClickListener(v -> openPage(getResources().getString(2131886919), binding.tvPrivacy.getText().toString()));
        binding.tvRequestPermission.setOnClickListener(v -> openPage(getResources().getString(2131886837), "申请使用权限&收集个人信息清单"));
    }

    private void openPage(String url, String title) {
        ARouter.getInstance().build("/ui/other/WebActivity").withString("loadUrl", url).withString("title", title).navigation();
    }

    @Override
    public ActivityAboutUsBinding createBinding() {
        return ActivityAboutUsBinding.inflate(getLayoutInflater());
    }
}
