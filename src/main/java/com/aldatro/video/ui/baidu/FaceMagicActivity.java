/*
 * Shows face magic categories as swipeable tabs, with an optional banner ad. initData requests the
 * category list, and the response arrives in onResponseSuccess. There, only a MagicCategoryBean is
 * passed to the shared FaceMagicHelper singleton, which builds one FaceMagicFragment page per
 * category in the bound ViewPager and SmartTabLayout. The provider handed to every page returns a
 * new empty list, so each page starts empty until its own request loads. onDestroy calls release
 * so the singleton drops its references to this activity and its views.
 */
package com.aldatro.video.ui.baidu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.MagicCategoryBean;
import com.aldatro.video.model.MagicListBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/ui/same/FaceMagicActivity")
@SuppressLint("NonConstantResourceId")
public class FaceMagicActivity extends JFTBaseActivity {
	@BindView(R.id.viewpagertab)
	SmartTabLayout viewpagertab;
	@BindView(R.id.viewpager)
	ViewPager viewpager;
	@BindView(R.id.banner_container)
	FrameLayout bannerContainer;
	@BindView(R.id.iv_ad_close)
	View ivAdClose;

	@Override
	public void initData() {
		super.initData();
		// The result comes back through onResponseSuccess, which builds the tabs.
		activityHelper.listMagicCategories(new RequestOptions(false, true, this));
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		// Any exception from the ad setup is logged, so a failing ad never stops the screen from
		// opening.
		try {
			// The banner and its close button stay visible only for a non-VIP user with ads
			// enabled; every other case hides both.
			if (!userManager.isVip()) {
				if (!isAdEnabled()) {
					ivAdClose.setVisibility(View.GONE);
					bannerContainer.setVisibility(View.GONE);
				} else {
					loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
					bindCloseView(ivAdClose, bannerContainer);
				}
			} else {
				ivAdClose.setVisibility(View.GONE);
				bannerContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.exception(logTag, e);
		}
	}

	@Override
	public void initViews(View... views) {
		super.initViews(views);
		setTitleColor(R.color.white);
		StatusBarUtils.setLightStatusBar(false, this);
		setTitleText2(getResources().getString(R.string.title_face_magic));
	}

	@Override public void onResponseSuccess(BaseResponse result) {
		super.onResponseSuccess(result);
		if (result instanceof MagicCategoryBean) {
			MagicCategoryBean categoryBean = (MagicCategoryBean) result;
			// The provider's empty list seeds each page, so page content comes only from
			// FaceMagicFragment's own network fetch.
			FaceMagicHelper.getInstance().attach(this, viewpagertab, viewpager,
				toCategoryBean(categoryBean), new FaceMagicFragment.MagicProvider() {
					@Override public List<MagicListBean.FaceMagic> provideMagics(PhotoMovieCategoryBean.Category category) {
						return new ArrayList<>();
					}
				});
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_same);
		// Binding must follow setContentView so the ids resolve; bindListeners and the response
		// handler rely on these fields.
		ButterKnife.bind(this);
		loadRewardVideoIfEnabled(getResources().getString(R.string.reward_maps));
		onDataReady();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// FaceMagicHelper is process-wide and outlives this activity, so its references are
		// cleared here.
		FaceMagicHelper.getInstance().release();
	}

	/**
	 * Returns the same object unchanged; this compiles only because MagicCategoryBean is a
	 * PhotoMovieCategoryBean.
	 */
	private PhotoMovieCategoryBean toCategoryBean(MagicCategoryBean categoryBean) {
		return categoryBean;
	}
}
