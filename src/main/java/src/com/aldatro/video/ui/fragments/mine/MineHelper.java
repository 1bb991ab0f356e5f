/*
 * Builds the three pages of the profile pager (video drafts, audio drafts, favorites) and keeps
 * them in one shared list, which the profile fragment later reads by index. init creates fresh
 * page fragments and titles, attaches an adapter through the host's child fragment manager, binds
 * the tab strip, and then clears the view references. SectionPagerAdapter serves the pages and
 * keeps them alive by leaving destroyItem empty.
 */
package com.aldatro.video.ui.fragments.mine;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.ui.editor.view.DraftsListFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide singleton that holds the fragment, pager and tab layout only while an init call
 * runs.
 */
public class MineHelper {
    private static MineHelper instance;
    /**
     * Stays 0 in this class, so the pager opens on the video drafts page.
     */
    private int selectedPage = 0;
    private boolean loaded = false;
    private boolean locked = false;
    private JFTBaseFragment fragment;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    /**
     * Replaced by a new list on each init. getFragments returns null until the first init.
     */
    private List fragments;

    private MineHelper() {
    }

    /**
     * Creates the instance lazily. The outer check avoids taking the lock once the instance
     * exists. The inner check stops two threads that both passed the outer check from each
     * creating one.
     */
    public static MineHelper getInstance() {
        if (instance == null) {
            //不用每次进行同步
            synchronized (MineHelper.class) {
                if (instance == null) {
                    instance = new MineHelper();
                }
            }
        }
        return instance;
    }

    private void setupPager(ViewPager viewPager, List fragments, List titles) {
        //如果界面销毁了
        if (fragment == null || fragment.getActivity() == null) return;
        // Returns without setting an adapter when the host fragment is missing or detached,
        // because its child fragment manager is needed here.
        SectionPagerAdapter adapter = new SectionPagerAdapter(fragment.getChildFragmentManager(),
                fragments, titles);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current page built; with three pages, selecting page
        // 1 keeps both others in memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(selectedPage);
    }

    public void init(JFTBaseFragment fragment, SmartTabLayout smartTabLayout, ViewPager viewPager) {
        this.fragment = fragment;
        this.viewPager = viewPager;
        this.tabLayout = smartTabLayout;
        // Each init builds new fragment instances, so a re-created profile page does not reuse
        // pages from the previous list.
        fragments = new ArrayList<>();
        List titles = new ArrayList<>();
        titles.add(JFTBaseApplication.instance.getString(R.string.video_drafts));
        titles.add(JFTBaseApplication.instance.getString(R.string.audio_drafts));
        titles.add(JFTBaseApplication.instance.getString(R.string.my_favorites));
        // The order here fixes the indices. MineFragment casts index 0 to DraftsListFragment.
        fragments.add(new DraftsListFragment());//视频草稿列表
        fragments.add(new AudioDraftsFragment());//音频草稿列表
        fragments.add(new CollectFragment());//我的收藏
        setupPager(this.viewPager, fragments, titles);
        // Must follow setupPager, because the tab strip reads its tabs from the pager's adapter.
        smartTabLayout.setViewPager(this.viewPager);
        this.fragment = null;
        this.viewPager = null;
        this.tabLayout = null;
    }

    public List getFragments() {
        return fragments;
    }

    public static class SectionPagerAdapter extends FragmentPagerAdapter {
        @SuppressWarnings("rawtypes")
        private List fragments;
        @SuppressWarnings("rawtypes")
        private List titles;

        @SuppressWarnings({"unchecked", "rawtypes"})
        public SectionPagerAdapter(FragmentManager fm, List fragments, List titles) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
            //立即提交一个空事务
            fm.beginTransaction()
                    .commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            JFTBaseFragment fragment = (JFTBaseFragment) fragments.get(position);
            // androidx Fragment's hashCode is the identity hash, so each new instance yields a new
            // id. FragmentPagerAdapter builds fragment tags from this id, so pages left from an
            // earlier init are not taken for the new ones.
            return fragment.hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Removes every "-android" from the title, so "Favorites-android" becomes "Favorites".
            // The pattern has no regex special characters, so it matches literally.
            return ((String) titles.get(position)).replaceAll("-android", "");
        }

        /**
         * 不调用父类的destroyItem，页面不会被销毁
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
