/*
 * Shows a tab strip over a pager whose pages come from a category list fetched from the server,
 * plus a banner ad for users who are not VIP. initData starts the request, and onSuccess hands a
 * category bean to the shared SameHelper, which builds one child page per category. Views are
 * bound in onCreateView and released in onDestroyView through the stored Unbinder.
 */
package com.aldatro.video.ui.fragments.same;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.basemodule.model.BaseResponse;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.utils.StatusBarUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class SameFragment extends JFTBaseFragment {
    /**
     * Last category bean received; it is kept after the pages are built.
     */
    private PhotoMovieCategoryBean category;
    @BindView(R.id.viewpagertab)
    SmartTabLayout viewpagertab;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    private Unbinder unbinder;
    @BindView(R.id.bannerContainer)
    FrameLayout bannerContainer;
    @BindView(R.id.iv_ad_close)
    View ivAdClose;

    @Override
    public View createContentView() {
        // The layout is inflated without a parent, so the root's layout attributes are not
        // resolved against any container.
        View view = getLayoutInflater().inflate(R.layout.fragment_filter_same, null);
        return view;
    }

    @Override
    public void onSuccess(BaseResponse bean) {
        // Other response types reach only the parent. Any exception while building tabs is
        // printed, and the screen stays without pages.
        super.onSuccess(bean);
        try {
            if (bean instanceof PhotoMovieCategoryBean) {
                category = (PhotoMovieCategoryBean) bean;
                SameHelper.getInstance().setupCategories(this, viewpagertab, viewpager, category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();
        setTitleVisible(true);
        setStatusBarColor(R.color.colorPrimary);
        StatusBarUtils.setLightStatusBar(false, getActivity());
        // The request is handed this fragment. Tabs are built only when a PhotoMovieCategoryBean
        // arrives in onSuccess.
        presenter.listPhotoMovieCategories(new RequestOptions(false, true, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding runs on the view the parent returns, so the four annotated fields can be used
        // only from here until onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding throws IllegalStateException if unbind runs a second time.
        unbinder.unbind();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        try {
            // Every path that does not load an ad hides both the close button and the container:
            // VIP users, no host activity, and ads turned off.
            if (!userManager.isVip()) {
                // A host that is not a JFTBaseActivity throws ClassCastException here. The catch
                // below prints it and leaves the ad views as they were.
                JFTBaseActivity activity = (JFTBaseActivity) getActivity();
                if (activity == null) {
                    ivAdClose.setVisibility(View.GONE);
                    bannerContainer.setVisibility(View.GONE);
                    return;
                }
                if (!activity.isAdEnabled()) {
                    ivAdClose.setVisibility(View.GONE);
                    bannerContainer.setVisibility(View.GONE);
                    return;
                }
                // Requests a 300 by 45 banner into the container, then wires the close button to
                // it.
                activity.loadBannerAd(bannerContainer, getResources().getString(R.string.banner_ad_id), 300, 45);
                activity.bindCloseView(ivAdClose, bannerContainer);
            } else {
                ivAdClose.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
