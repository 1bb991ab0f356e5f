/*
 * Renders the profile page: a header with login and VIP state, above a three-page pager of drafts
 * and favorites built by MineHelper, plus edit and delete buttons that drive the first page.
 * initListeners hands the pager to MineHelper and then wires the clicks. refreshUserInfo redraws
 * the header from the base class's userInfo on every resume and on pay, login and draft events.
 * Edit and delete clicks reach page 0 through MineHelper's shared fragment list, and activity
 * results are forwarded to every page in that list.
 */
package com.aldatro.video.ui.fragments.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.databinding.FragmentHomeMineBinding;
import com.aldatro.video.model.AllTemplateBean;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshDrafts;
import com.aldatro.video.model.RefreshLoginSuccessRelatedViewEvent;
import com.aldatro.video.model.RefreshPaySuccessRelatedViewEvent;
import com.aldatro.video.ui.editor.view.DraftsListFragment;

import com.base.basetoolutilsmodule.log.LogUtils;
import java.util.Iterator;
import java.util.List;

import viewutil.TextEntityEditor;

import com.aldatro.video.utils.StatusBarUtils;

import com.alibaba.android.arouter.launcher.ARouter;

@SuppressLint("NonConstantResourceId")
public class MineFragment extends JFTBaseFragment<FragmentHomeMineBinding> {

    /**
     * Reads the cached template list under the key templateAllItem and reports whether any item
     * has a type other than 6. Null data, or a null or empty list, gives false. Type 6 items are
     * removed from the loaded list in place before the size check. A list of types [6, 6] ends
     * empty and gives false, while [6, 2] keeps one item and gives true.
     */
    private boolean hasTemplateItems() {
        String allTemplPrefKey = "templateAllItem";
        AllTemplateBean data = JFTBaseApplication.instance.getSettings().getObject(allTemplPrefKey, AllTemplateBean.class);
        if (data == null) {
            return false;
        }
        if (data.items == null || data.items.isEmpty()) {
            return false;
        }
        Iterator<AllTemplateBean.TemplateItem> iterator = data.items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().type == 6) {
                iterator.remove();
            }
        }
        return !data.items.isEmpty();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Must run before the page listener and the tab clicks below rely on the pager, since this
        // call gives the pager its adapter and pages and binds the tab strip to it.
        MineHelper.getInstance().init(this, binding.tabLayout, binding.viewPager);
        TextEntityEditor.expandTouchArea(binding.edit);
        // The edit button belongs to page 0, the video drafts list. Like refreshUserInfo, this
        // listener also requires cached template items.
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Pages 1 and 2 always hide the button, whatever the template data holds.
                if (position == 0 && hasTemplateItems()) {
                    binding.edit.setVisibility(View.VISIBLE);
                } else {
                    binding.edit.setVisibility(View.GONE);
                }
            }
        });
        // The tag holds the mode the next edit click switches to: TRUE means the next click enters
        // edit mode. onEditClick reads the tag and stores the opposite.
        binding.edit.setTag(Boolean.TRUE);
        binding.edit.setOnClickListener(this::onEditClick);
        binding.delete.setOnClickListener(this::onClearClick);
        binding.setting.setOnClickListener(this::onViewClick);
        binding.userName.setOnClickListener(this::onViewClick);
        binding.vipCard.setOnClickListener(this::onViewClick);
        binding.avatar.setOnClickListener(this::onViewClick);
        binding.feedback.setOnClickListener(this::onViewClick);
    }

    @Override
    public void initData(View... views) {
        super.initData(views);
        setShowTitleBar(false);
        StatusBarUtils.setLightStatusBar(false, this.getActivity());
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        // Pay events, login events and draft refreshes all lead to the same full header redraw,
        // which also re-evaluates the edit button.
        if (event instanceof RefreshPaySuccessRelatedViewEvent || event instanceof RefreshLoginSuccessRelatedViewEvent) {
            refreshUserInfo();
        } else if (event instanceof RefreshDrafts) {
            refreshUserInfo();
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshUserInfo() {
        // userInfo comes from the base class. Without it nothing is drawn, so the header views
        // keep what they showed last.
        if (userInfo == null) return;
        // An empty or null token means logged out: the name acts as a login button and the login
        // tip is shown.
        if (TextUtils.isEmpty(userInfo.getToken())) {
            binding.userName.setText(R.string.click_to_login);
            binding.userName.setEnabled(true);
            binding.loginTip.setVisibility(View.VISIBLE);
            binding.avatar.setImageResource(-1);
            binding.vipTip.setText(R.string.upgrade_vip_tip);
        } else {//已登录
            binding.loginTip.setVisibility(View.GONE);
            binding.userName.setText("" + userInfo.getNickname());
            // When the user id is longer than six characters, its last six are appended. Id
            // 12345678 turns name Nick into "Nick (345678)". Ids of six characters or fewer are
            // not shown.
            String code = userInfo.getUserId();
            if (!StringUtils2.isEmpty(code) && code.length() > 6) {
                code = code.substring(code.length() - 6);
                binding.userName.setText(binding.userName.getText() + " (" + code + ")");
            }
            // Disabled so that a logged-in user tapping the name does not start another login.
            binding.userName.setEnabled(false);
            loadImage(binding.avatar, userInfo.getAvatarUrl());
        }
        binding.vipIcon.setVisibility(userInfo.isVip() ? View.VISIBLE : View.GONE);
        // The lifetime flag from the user config wins over isVip, so a lifetime holder sees the
        // lifetime tip. Everyone else sees the owner or upgrade tip chosen by isVip, which
        // replaces the tip set in the logged-out branch.
        if (JFTBaseApplication.instance.getUserConfig().isLifetimeVip()) {
            binding.vipTip.setText(R.string.vip_always_owner_tip);
        } else {
            binding.vipTip.setText(userInfo.isVip() ? R.string.vip_owner_tip : R.string.upgrade_vip_tip);
        }
        if (userInfo.isVip()) {
            binding.userTitle.setText(R.string.vip_user_title);
        } else {
            binding.userTitle.setText(R.string.normal_user_title);
        }
        // A VIP's card is disabled, so only non-VIP users can open the VIP dialog from it.
        binding.vipCard.setEnabled(!userInfo.isVip());

        // Repeats the page listener's rule, because that listener fires only on page changes. It
        // does not fire when template data or login state changes while page 0 stays selected.
        if (binding.viewPager.getCurrentItem() == 0 && hasTemplateItems()) {
            binding.edit.setVisibility(View.VISIBLE);
        } else {
            binding.edit.setVisibility(View.GONE);
        }
    }

    @Override
    public FragmentHomeMineBinding inflateBinding() {
        return FragmentHomeMineBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Child pages receive result codes only through this loop. The list is null before
        // MineHelper.init has run, and then there is nothing to forward.
        List<JFTBaseFragment> fragmentList = MineHelper.getInstance().getFragments();
        if (fragmentList == null) return;
        for (JFTBaseFragment fg : fragmentList) {
            fg.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onEditClick(View view) {
        // Any failure is caught and logged, such as a null page list or page 0 not being a
        // DraftsListFragment.
        try {
            // Starting from TRUE, the first click calls setEditMode(true), stores FALSE and shows
            // cancel. The second click calls setEditMode(false), stores TRUE, shows edit and hides
            // the delete button.
            boolean isEditable = (boolean) binding.edit.getTag();//显示编辑
            DraftsListFragment draftsListFragment = (DraftsListFragment) MineHelper.getInstance().getFragments().get(0);
            draftsListFragment.setEditMode(isEditable);
            binding.edit.setTag(!isEditable);
            if (isEditable) {//当前为编辑状态
                binding.edit.setText(R.string.cancel);
            } else {
                binding.edit.setText(R.string.edit);
                // Leaving edit mode hides delete here; showing it again is left to setEditVisible.
                binding.delete.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    private void onClearClick(View view) {
        try {
            DraftsListFragment draftsListFragment = (DraftsListFragment) MineHelper.getInstance().getFragments().get(0);
            // Deletes whatever page 0 has selected; errors are logged as in onEditClick.
            draftsListFragment.deleteSelected();
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header each time the fragment resumes, so login or VIP changes made on other
        // screens appear on return.
        refreshUserInfo();
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // getActivity() may return null when the fragment is detached. Login and VIP actions are
        // then skipped, while the two route navigations do not use it.
        JFTBaseActivity baseActivity = (JFTBaseActivity) getActivity();
        if (view == binding.setting) {//设置
            ARouter.getInstance().build("/ui/other/SettingActivity").navigation();
        } else if (view == binding.userName || view == binding.avatar) {//点击登录
            if (baseActivity != null) {
                baseActivity.login(false);
            }
        } else if (view == binding.vipCard) {//vip
            if (baseActivity != null) {
                baseActivity.showVipDialog(getString(R.string.vip_dialog_from_mine));
            }
        } else if (view == binding.feedback) {//反馈建议
            // The feedback screen receives type_suggestion set to 1.
            ARouter.getInstance().build("/ui/other/FeedbackActivity").withInt("type_suggestion", 1).navigation();
        }
    }

    /**
     * Shows or hides the delete button. binding is null before the view is inflated, and then the
     * call does nothing.
     */
    public void setEditVisible(boolean visible) {
        if (binding != null) {
            binding.delete.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
