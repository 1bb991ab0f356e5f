/*
 * Turns a category response into a tabbed pager: one PortrailFragment per category, titled with
 * the category title, served by SectionPagerAdapter and linked to a SmartTabLayout. A single
 * process-wide instance comes from getInstance. It holds position, the page selected once the
 * adapter is set, which starts at 0.
 */
package com.aldatro.video.ui.xiezhen;

import android.view.View;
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

/**
 * 写真 Helper
 */
public class PortraitHelper {

    /**
     * Single shared instance. It keeps the start position.
     */
    private static PortraitHelper instance;

    /**
     * Page index selected after each setup; shared by every caller of the single instance.
     */
    private int position = 0;

    private PortraitHelper() {}

    /**
     * Creates the instance on first use, checking again inside the lock so two racing callers do
     * not each build one.
     */
    public static PortraitHelper getInstance() {
        if (instance == null) {
            synchronized (PortraitHelper.class) {
                if (instance == null) {
                    instance = new PortraitHelper();
                }
            }
        }
        return instance;
    }

    private void setupPager(JFTBaseActivity context, ViewPager viewPager, List<JFTBaseFragment> fragments, List<String> titles) {
        SectionPagerAdapter mSectionPagerAdapter = new SectionPagerAdapter(context.getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(mSectionPagerAdapter);
        // Keeps one page on each side of the current one created.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(position);
    }

    /**
     * 使用 PhotoMovieCategoryBean 设置 Tabs
     */
    public void setupTabs(JFTBaseActivity context, SmartTabLayout tabLayout, ViewPager viewPager, PhotoMovieCategoryBean bean) {
        // Does nothing for a null bean or a null or empty category list, leaving the tabs and
        // pager as they were.
        if (bean == null) return;
        List<PhotoMovieCategoryBean.Category> categoryList = bean.data;
        if (categoryList != null && categoryList.size() > 0) {
            List<JFTBaseFragment> fragments = new ArrayList<>();
            List<String> mTitles = new ArrayList<>();
            for (PhotoMovieCategoryBean.Category category : categoryList) {
                // Each fragment gets a provider that returns an empty list, so its grid starts
                // empty and fills from its first server page.
                PortrailFragment fragment = PortrailFragment.newInstance(category, item -> new ArrayList<>());
                fragments.add(fragment);
                mTitles.add(category.title);
            }
            // The tab strip is hidden when there is only one category.
            tabLayout.setVisibility(mTitles.size() > 1 ? View.VISIBLE : View.GONE);
            setupPager(context, viewPager, fragments, mTitles);
            // Linked after the adapter is set, since the tab layout reads the pages and titles
            // from it.
            tabLayout.setViewPager(viewPager);
        }
    }

    /**
     * Serves a fixed list of fragments and titles; both lists must be the same length, because
     * getPageTitle indexes titles by fragment position.
     */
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

        @Override
        public long getItemId(int position) {
            // The fragment's hash code serves as its id, which FragmentPagerAdapter uses in the
            // tag it looks fragments up by.
            return fragments.get(position).hashCode();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Removes every "-android" from the title, so "Retro-android" becomes "Retro".
            return titles.get(position).replaceAll("-android", "");
        }

        /**
         * Not calling super leaves pages attached when they move past the offscreen limit, so each
         * fragment keeps its views and loaded list.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // 不销毁页面，保留已创建的 Fragment
        }
    }
}
