/*
 * Process-wide singleton that turns a category response into tab pages. attach stores the activity
 * and views, then builds one FaceMagicFragment per category, titled by the category title. It sets
 * these pages into a FragmentPagerAdapter on the ViewPager and links the tab layout to it. release
 * nulls the stored references so the singleton holds no activity once the screen is gone.
 */
package com.aldatro.video.ui.baidu;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class FaceMagicHelper {
	/**
	 * Page selected after setup; only its initializer assigns it, so the pager opens at the first
	 * tab.
	 */
	private int currentPage = 0;
	private JFTBaseActivity activity;
	private ViewPager viewPager;
	private SmartTabLayout tabLayout;

	private static final class SingletonHolder {
		/**
		 * The holder class is loaded on first getInstance, so the instance is created lazily and
		 * exactly once.
		 */
		static final FaceMagicHelper INSTANCE = new FaceMagicHelper();
	}

	public static FaceMagicHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private FaceMagicHelper() {
	}

	private void setupPager(ViewPager viewPager, List<JFTBaseFragment> fragments, List<String> titles) {
		// Needs the activity field, which attach assigns before calling this.
		SectionPagerAdapter sectionsPagerAdapter = new SectionPagerAdapter(activity.getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(sectionsPagerAdapter);
		viewPager.setOffscreenPageLimit(1);
		viewPager.setCurrentItem(currentPage);
	}

	public void attach(JFTBaseActivity activity, SmartTabLayout tabLayout, ViewPager viewPager, PhotoMovieCategoryBean categoryBean, FaceMagicFragment.MagicProvider provider) {
		// A null bean returns before storing anything; an empty data list stores the views but
		// builds no pager.
		if (categoryBean == null) return;
		this.activity = activity;
		this.viewPager = viewPager;
		this.tabLayout = tabLayout;
		if (categoryBean.data != null && categoryBean.data.size() > 0) {
			List<JFTBaseFragment> fragments = new ArrayList<>();
			List<String> titles = new ArrayList<>();
			for (PhotoMovieCategoryBean.Category category : categoryBean.data) {
				fragments.add(FaceMagicFragment.newInstance(category, provider));
				titles.add(category.title);
			}
			setupPager(viewPager, fragments, titles);
			// Called after the adapter is set so the tabs can read its count and titles.
			tabLayout.setViewPager(viewPager);
		}
	}

	public void release() {
		activity = null;
		viewPager = null;
		tabLayout = null;
	}

	public static class SectionPagerAdapter extends FragmentPagerAdapter {
		private List<JFTBaseFragment> fragments;
		private List<String> titles;

		public SectionPagerAdapter(@NonNull FragmentManager fm, List<JFTBaseFragment> fragments, List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
			fm.beginTransaction().commitAllowingStateLoss();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		// Pages are kept alive; nothing is destroyed here.
		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter uses this id to tag and find fragments, so each fragment object
			// keeps its own id.
			return fragments.get(position).hashCode();
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			// Removes every "-android" occurrence from the title; for example "Hot-android"
			// becomes "Hot".
			return titles.get(position).replaceAll("-android", "");
		}
	}
}
