/*
 * Shows the signed-in user's name, avatar and VIP state above a three-tab pager of video drafts,
 * audio drafts and favourites, and routes taps to the login, VIP, settings and feedback screens.
 * Views are bound in onCreateView and released in onDestroyView. In between, initViews hands the
 * pager and tab strip to the MineHelper singleton, which owns the page fragments. refreshUserInfo
 * rebuilds the header and the edit button on every resume and on pay, login and draft events. The
 * edit button's tag holds the next edit mode to send to the first page, and activity results are
 * passed on to the pages MineHelper holds.
 */
package com.aldatro.video.ui.fragments.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.AllTemplateBean;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshDrafts;
import com.aldatro.video.model.RefreshLoginSuccessRelatedViewEvent;
import com.aldatro.video.model.RefreshPaySuccessRelatedViewEvent;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.view.DraftsListFragment;
import com.aldatro.video.utils.StatusBarUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.Iterator;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class MineFragment extends JFTBaseFragment {

    /**
     * Set only in onCreateView and consumed in onDestroyView, so the two calls must stay paired.
     */
    private Unbinder unbinder;

    /**
     * These fields are filled by the binding made in onCreateView and set back to null on unbind,
     * so they can be used only between onCreateView and onDestroyView.
     */
    @BindView(R.id.ivSetting)
    ImageView ivSetting;
    @BindView(R.id.ivVipLogo)
    ImageView ivVipLogo;
    @BindView(R.id.rivWx)
    ImageView rivWx;
    @BindView(R.id.ivHeadDefault)
    ImageView ivHeadDefault;
    @BindView(R.id.tvLogin)
    TextView tvLogin;
    @BindView(R.id.tvVipTips)
    TextView tvVipTips;
    @BindView(R.id.tvVipTitle)
    TextView tvVipTitle;
    @BindView(R.id.tvEdit)
    TextView tvEdit;
    @BindView(R.id.llVip)
    LinearLayout llVip;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.viewpagertab)
    SmartTabLayout viewpagertab;

    /**
     * Inflates the page layout by its numeric resource id with no parent view, so no parent layout
     * params are applied at this point.
     */
    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(2131493142, null);
    }

    /**
     * 移除 type 为 6 的模板后，判断是否还有模板
     */
    private boolean hasTemplateItems() {
        // Reads the cached template bean from settings under "templateAllItem"; a missing bean, or
        // a null or empty list, returns false at once.
        AllTemplateBean templateBean = JFTBaseApplication.instance.getSettings().getObject("templateAllItem", AllTemplateBean.class);
        if (null == templateBean) return false;
        List<AllTemplateBean.TemplateItem> items = templateBean.items;
        if (null == items || items.isEmpty()) return false;
        // Removes type-6 entries from the loaded bean's own list before the emptiness check. For
        // example, types [6, 2] leave one item and return true, while [6, 6] return false.
        Iterator<AllTemplateBean.TemplateItem> iterator = templateBean.items.iterator();
        while (iterator.hasNext()) {
            AllTemplateBean.TemplateItem item = iterator.next();
            if (item.type == 6) {
                iterator.remove();
            }
        }
        return !templateBean.items.isEmpty();
    }

    /**
     * Returns without touching any view when userManager is null.
     */
    private void refreshUserInfo() {
        if (userManager == null) return;
        // An empty user id counts as logged out: the login label shows the prompt and stays
        // clickable, and the default avatar overlay is made visible.
        if (TextUtils.isEmpty(userManager.getUserId())) {
            tvLogin.setText("点击登录");
            tvLogin.setEnabled(true);
            ivHeadDefault.setVisibility(View.VISIBLE);
            rivWx.setImageResource(-1);
            tvVipTips.setText("升级VIP，获取更多特权服务");
        } else {
            ivHeadDefault.setVisibility(View.GONE);
            tvLogin.setText("" + userManager.getNickName());
            String openId = userManager.getOpenId();
            // 昵称后附加 openId 的后 6 位
            if (!StringUtils2.isEmpty(openId) && openId.length() > 6) {
                // Example: an openId of length 10 gives substring(4), its last 6 characters, so
                // the label reads "nickname (xxxxxx)". An openId of 6 or fewer characters adds
                // nothing.
                String s = openId.substring(openId.length() - 6);
                tvLogin.setText(tvLogin.getText() + " (" + s + ")");
            }
            // A disabled label no longer delivers clicks to onViewClick, so tvLogin asks for login
            // only while logged out.
            tvLogin.setEnabled(false);
            loadDefaultImage(rivWx, userManager.getWxImgUrl());
        }
        // userManager.isReady() drives the VIP logo, tips, title and whether the VIP card takes
        // clicks. The lifetime flag from the user config is checked first and decides the tips
        // text, replacing the one set in the logged-out branch above.
        ivVipLogo.setVisibility(userManager.isReady() ? View.VISIBLE : View.GONE);
        if (JFTBaseApplication.instance.getUserConfig().isLifetimeVip()) {
            tvVipTips.setText("您已是终身VIP用户，享有终身VIP服务");
        } else {
            tvVipTips.setText(userManager.isReady() ? "您已是VIP用户，享有相关的特权服务" : "升级VIP，获取更多特权服务");
        }
        if (userManager.isReady()) {
            tvVipTitle.setText("剪影VIP用户");
        } else {
            tvVipTitle.setText("剪影用户");
        }
        // Once isReady() is true, the VIP card is disabled, so tapping it no longer opens the VIP
        // page.
        llVip.setEnabled(!userManager.isReady());
        // Here, as in the page listener below, the button also needs cached templates.
        if (viewpager.getCurrentItem() == 0 && hasTemplateItems()) {
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to all three pages. The list stays null until initViews has run
        // setup, and then the result is only handled here.
        List<JFTBaseFragment> fragments = MineHelper.getInstance().getFragments();
        if(null == fragments) return;
        for (JFTBaseFragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        // dark status bar with light icons over the VIP card
        setLightStatusBar(false);
        StatusBarUtils.setLightStatusBar(false, getActivity());
        // setup installs the adapter and pages, so it must run before anything reads getFragments,
        // such as toggleDraftEdit or onActivityResult.
        MineHelper.getInstance().setup(this, viewpagertab, viewpager);
        KeyframeEditor.setPressFeedback(tvEdit);
        // Page 0 is the one toggleDraftEdit drives, so the edit button is hidden on every other
        // page.
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0 && hasTemplateItems()) {
                    tvEdit.setVisibility(View.VISIBLE);
                } else {
                    tvEdit.setVisibility(View.GONE);
                }
            }
        });
        // The tag stores the mode to apply on the next click; true means the next tap turns edit
        // mode on.
        tvEdit.setTag(true);
        tvEdit.setOnClickListener(v -> toggleDraftEdit(v));
    }

    /**
     * Casts page 0 to DraftsListFragment and sends it the stored mode, then flips the tag and
     * label. From true the label becomes "取消", and the next tap sends false and restores "编辑". Any
     * exception, such as a null page list before setup, is only logged. Because the flip comes
     * after setEditMode, the tag then keeps its old value.
     */
    private void toggleDraftEdit(View v) {
        try {
            boolean edit = (boolean) tvEdit.getTag();
            DraftsListFragment fragment = (DraftsListFragment) MineHelper.getInstance().getFragments().get(0);
            fragment.setEditMode(edit);
            tvEdit.setTag(!edit);
            if (edit) {
                tvEdit.setText("取消");
            } else {
                tvEdit.setText("编辑");
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view first. ButterKnife then binds this fragment's fields and
        // click handlers to it, and the returned Unbinder is kept for onDestroyView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound view field and removes the click listeners. A second call
        // throws, so it must run once per onCreateView.
        unbinder.unbind();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the header and the edit button each time the page returns to the foreground.
        refreshUserInfo();
    }

    @Override
    @OnClick({R.id.ivSetting, R.id.rivWx, R.id.tvLogin, R.id.llVip, R.id.tvFeedback})
    public void onViewClick(View view) {
        super.onViewClick(view);
        // getActivity() can be null once detached, hence the null checks before each activity
        // call; the cast expects the host to be a JFTBaseActivity.
        JFTBaseActivity baseActivity = (JFTBaseActivity) getActivity();
        switch (view.getId()) {
            case R.id.llVip:
                if (baseActivity != null) {
                    baseActivity.showVipPage("个人中心");
                }
                break;
            case R.id.rivWx:
            case R.id.tvLogin:
                if (baseActivity != null) {
                    baseActivity.requestLogin(false);
                }
                break;
            case R.id.ivSetting:
                ARouter.getInstance().build("/ui/other/SettingActivity").navigation();
                break;
            case R.id.tvFeedback:
                // Opens the feedback screen with type_suggestion set to 1, while the settings
                // route takes no extras.
                ARouter.getInstance().build("/ui/other/FeedbackActivity").withInt("type_suggestion", 1).navigation();
                break;
        }
    }

    @Override
    public void handEvent(BaseEvent baseEvent) {
        super.handEvent(baseEvent);
        // All three event types rerun refreshUserInfo, which also recomputes the edit button from
        // the cached templates; any other event is left to the base class.
        if (baseEvent instanceof RefreshPaySuccessRelatedViewEvent || baseEvent instanceof RefreshLoginSuccessRelatedViewEvent) {
            refreshUserInfo();
        } else if (baseEvent instanceof RefreshDrafts) {
            refreshUserInfo();
        }

    }
}
