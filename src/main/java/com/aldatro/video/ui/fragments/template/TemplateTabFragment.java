/*
 * Hosts the template screen. It requests template categories and hands the response to
 * TemplateHelper, which builds the category tabs on this fragment's pager. A network-unavailable
 * error shows a retry button whose click repeats the request through initData, and a later success
 * hides it again. A banner ad is loaded or hidden in initViews, and it is hidden again on resume
 * once the user session reports ready.
 */
package com.aldatro.video.ui.fragments.template;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.NetworkUnavaliableError;
import com.android.volley.VolleyError;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * fragment 视频模板
 */
@SuppressLint("NonConstantResourceId")
public class TemplateTabFragment extends JFTBaseFragment {

    private Unbinder unbinder;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.viewpagertab)
    SmartTabLayout viewpagertab;
    @BindView(R.id.sfv)
    Button btnRefresh;
    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.iv_ad_close)
    View ivAdClose;
    /**
     * Holds the last category response, which is kept after the tabs are built.
     */
    private PhotoMovieCategoryBean categoryBean;

    @Override
    public void initData() {
        super.initData();
        StatusBarUtils.setStatusBarVisible(true, getActivity());
        setStatusBarColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, getActivity());

        // This fragment is passed as the listener, so the result arrives in onSuccess or
        // onErrorResponse below.
        presenter.listPhotoMovieCategories(new RequestOptions(false, true, this));
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);

        // The banner is shown only when ads are open, appConfig is not ready, an activity is
        // attached and it has ads enabled. Every other path hides it, and the early returns leave
        // initViews after hiding.
        try {
            btnRefresh.setOnClickListener(this::onRefreshClick);
            if (!userManager.isShowTemplateBanner()) {
                hideBanner();
            } else if (!userManager.isReady()) {
                JFTBaseActivity activity = (JFTBaseActivity) getActivity();
                if (activity == null) {
                    hideBanner();
                    return;
                }
                if (!activity.isAdEnabled()) {
                    hideBanner();
                    return;
                }
                activity.loadBannerAd(bannerContainer, getResources().getString(R.string.ad_template_page_height_300), 300, 45);
                activity.bindCloseView(ivAdClose, bannerContainer);
            } else {
                hideBanner();
            }
        } catch (Exception exp) {
            LogUtils.exception(tag, exp);
        }
    }

    @Override
    public View createContentView() {
        return getLayoutInflater().inflate(R.layout.temp_fragment_tab_template_tab, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void onRefreshClick(View view) {
        // Retrying also re-applies the status bar settings before it sends the category request
        // again.
        initData();
    }

    @Override
    public void onSuccess(BaseResponse response) {
        super.onSuccess(response);
        try {
            if (btnRefresh != null) {
                // Any successful response hides the retry button, whether or not it is a category
                // list.
                btnRefresh.setVisibility(View.GONE);
            }
            if (response instanceof PhotoMovieCategoryBean) {
                categoryBean = (PhotoMovieCategoryBean) response;
                // Each success rebuilds the tabs and sets a new adapter with fresh pages on the
                // pager.
                TemplateHelper.getInstance().setupTemplateTabs(this, viewpagertab, viewpager, categoryBean);
            }
        } catch (Exception e) {
            LogUtils.exception(tag, e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Only network-unavailable errors show the toast and the retry button. Other errors leave
        // the screen as it was.
        if (error instanceof NetworkUnavaliableError) {
            showToast2("网路异常，请检查网络");
            if (btnRefresh != null) {
                btnRefresh.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the banner on every resume once the session is ready, even if initViews loaded it
        // earlier.
        if (UserSession.getInstance().isReady()) {
            hideBanner();
        }
    }

    private void hideBanner() {
        // Called from initViews and onResume, so both banner views must already be bound.
        ivAdClose.setVisibility(View.GONE);
        bannerContainer.setVisibility(View.GONE);
    }
}
