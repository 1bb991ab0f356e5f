/*
 * Keeps, in one process-wide instance, the page fragments and pager of the personal page, and
 * rebuilds them each time a host fragment calls setup. setup creates three new page fragments with
 * matching titles and clears stale pager fragments from the host's child manager. It then installs
 * an adapter on the ViewPager and links the tab strip. A lifecycle observer drops all references
 * when that host is destroyed, so getFragments returns null before the first setup and after the
 * host is gone. Callers read getFragments to reach a page by index.
 */
package com.aldatro.video.ui.fragments.mine;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.ui.editor.view.DraftsListFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MineHelper {

    private static MineHelper instance;

    /**
     * Page shown right after the adapter is installed.
     */
    private int currentIndex = 0;

    private List<JFTBaseFragment> fragments;
    private JFTBaseFragment fragment;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;

    private boolean loaded = false;
    private boolean visible = false;

    /**
     * Lazily creates the single instance on first call.
     */
    public static MineHelper getInstance() {
        if (instance == null) {
            synchronized (MineHelper.class) {
                if (instance == null) {
                    instance = new MineHelper();
                }
            }
        }
        return instance;
    }

    private MineHelper() {
    }

    private void setupPager(ViewPager viewPager, List<JFTBaseFragment> fragmentList, List<String> tabTitleList) {
        // When the host has no activity, nothing is removed or installed and the pager is left
        // without this adapter.
        if (fragment != null && fragment.getActivity() != null) {
            FragmentManager manager = fragment.getChildFragmentManager();
            //  移除重建后恢复的旧页面（旧 id 的标签不会被复用）
            FragmentTransaction transaction = manager.beginTransaction();
            for (Fragment old : manager.getFragments()) {
                // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and
                // item id. Item ids here come from each new fragment's hashCode, so restored pages
                // never match a new tag and are removed when absent from the new list.
                if (old.getTag() != null && old.getTag().startsWith("android:switcher:") && !fragmentList.contains(old)) {
                    transaction.remove(old);
                }
            }
            // Committing now finishes the removals before the new adapter starts adding pages to
            // the same manager.
            transaction.commitNowAllowingStateLoss();
            viewPager.setAdapter(new SectionPagerAdapter(manager, fragmentList, tabTitleList));
            // With three pages, a limit of 1 keeps the neighbours of the current page created.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setCurrentItem(currentIndex);
        }
    }

    public void setup(JFTBaseFragment fragment, SmartTabLayout tabLayout, ViewPager viewPager) {
        this.fragment = fragment;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        // The observer checks that source is still the current host, so a destroy event from an
        // older host after a newer setup leaves the newer references intact.
        fragment.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && MineHelper.this.fragment == source) {
                    MineHelper.this.fragment = null;
                    MineHelper.this.viewPager = null;
                    MineHelper.this.tabLayout = null;
                    MineHelper.this.fragments = null;
                }
            }
        });
        // Fragments and titles are matched by index, and each call makes new page instances rather
        // than reusing earlier ones.
        fragments = new ArrayList<>();
        List<String> tabTitleList = new ArrayList<>();
        tabTitleList.add("视频草稿");
        tabTitleList.add("音频草稿");
        tabTitleList.add("我的收藏");
        fragments.add(new DraftsListFragment());
        fragments.add(new AudioDraftsFragment());
        fragments.add(new CollectFragment());
        setupPager(this.viewPager, fragments, tabTitleList);
        // Linked after setupPager so the tab strip can read the adapter's page count and titles.
        tabLayout.setViewPager(this.viewPager);
    }

    public List<JFTBaseFragment> getFragments() {
        return fragments;
    }

    public static class SectionPagerAdapter extends FragmentPagerAdapter {

        private List<String> titles;
        private List<JFTBaseFragment> fragments;

        public SectionPagerAdapter(@NonNull FragmentManager fm, List<JFTBaseFragment> columnFragment, List<String> columnNameList) {
            super(fm);
            //  保存传入的列表引用
            this.titles = columnNameList;
            this.fragments = columnFragment;
            //  立即提交一个空事务
            fm.beginTransaction().commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the fragment object's hashCode, so a new fragment at the same position
            // gets a new id and a new tag.
            return fragments.get(position).hashCode();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // replaceAll treats its argument as a regex. The three titles set in setup contain no
            // "-android", so they pass through unchanged.
            return titles.get(position).replaceAll("-android", "");
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // 不销毁页面，保留已创建的 Fragment
        }
    }
}
