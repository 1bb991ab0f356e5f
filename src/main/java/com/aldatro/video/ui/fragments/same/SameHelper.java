/*
 * Builds tabbed pagers from a list of categories, creating one child fragment and one title per
 * entry. These go into a SectionPagerAdapter on the owning fragment's child fragment manager, and
 * the SmartTabLayout is linked to the pager. Two entry points feed the same private setupPager:
 * one for photo-movie categories and one for material video groups. The material path also wires
 * each page's callbacks back to the material library fragment. The fragment, pager and tab fields
 * are shared state that setupPager reads, so they are set before it is called and cleared after.
 */
package com.aldatro.video.ui.fragments.same;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.MaterialVideoGroupBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.ui.picselect.fragment.MaterialLibFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialVideoLibFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance fills a ViewPager and SmartTabLayout with one child page per category. Each
 * setup call holds the fragment, pager and tab layout only while it runs.
 */
public class SameHelper {
    private int currentPage = 0;
    private SmartTabLayout tabLayout;
    private ViewPager pager;
    private static SameHelper instance;
    private JFTBaseFragment fragment;


    private SameHelper() {
    }

    /**
     * Double-checked locking creates the single instance on the first call; later calls return it
     * without taking the lock.
     */
    public static SameHelper getInstance() {
        if (instance == null) {
            synchronized (SameHelper.class) {
                if (instance == null) {
                    instance = new SameHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 设置ViewPager
     */
    private void setupPager(ViewPager viewpager, List<JFTBaseFragment> fragments, List<String> titles) {
        // Uses the child fragment manager of the fragment stored by the calling setup method, so
        // this must run between setting and clearing that field.
        viewpager.setAdapter(new SectionPagerAdapter(fragment.getChildFragmentManager(), fragments, titles));
        // A limit of 100 keeps up to 100 pages on each side of the current one alive instead of
        // destroying them when they scroll away.
        viewpager.setOffscreenPageLimit(100);
        viewpager.setCurrentItem(currentPage);
    }

    /**
     * 设置分类
     */
    public void setupCategories(JFTBaseFragment fragment, SmartTabLayout viewpagertab, ViewPager viewpager, PhotoMovieCategoryBean category) {
        // A null bean changes nothing. A bean with null or empty data leaves the pager untouched.
        if (category == null) return;

        this.fragment = fragment;
        this.pager = viewpager;
        this.tabLayout = viewpagertab;

        List<PhotoMovieCategoryBean.Category> categories = category.data;
        if (categories != null && categories.size() > 0) {
            List<JFTBaseFragment> fragments = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (PhotoMovieCategoryBean.Category category1 : categories) {
                // This is com.aldatro.video.ui.same.SameFragment, a different class from the
                // SameFragment in this package.
                fragments.add(com.aldatro.video.ui.same.SameFragment.newInstance(category1));
                titles.add(category1.title);
            }
            setupPager(pager, fragments, titles);
            viewpagertab.setViewPager(pager);
        }
        this.fragment = null;
        this.pager = null;
        this.tabLayout = null;
    }

    /**
     * 设置素材列表分类
     */
    public void setupMaterialGroups(PictureSelectionConfig config, List<JFTBaseFragment> fragments, MaterialLibFragment fragment, SmartTabLayout viewpagertab, ViewPager viewpager, MaterialVideoGroupBean materialVideoGroupBean) {
        if (materialVideoGroupBean == null) return;

        this.fragment = fragment;
        this.pager = viewpager;
        this.tabLayout = viewpagertab;

        List<MaterialVideoGroupBean.Category> categories = materialVideoGroupBean.data;
        // Pages are appended to the caller's list, and titles are looked up by the same position,
        // so titles line up with pages only when that list starts empty.
        if (categories != null && categories.size() > 0) {
            List<String> titles = new ArrayList<>();
            for (MaterialVideoGroupBean.Category category1 : categories) {
                MaterialVideoLibFragment fragment1 = MaterialVideoLibFragment.newInstance(config, category1);
                // Both callbacks of every page go to the material library fragment passed in.
                fragment1.setOnHandleMaterialListener(fragment);
                fragment1.setOnHandlePicSelectFragmentEvent(fragment);
                fragments.add(fragment1);
                titles.add(category1.title);
            }
            setupPager(pager, fragments, titles);
            viewpagertab.setViewPager(pager);
        }
        this.fragment = null;
        this.pager = null;
        this.tabLayout = null;
    }

    public static class SectionPagerAdapter extends FragmentPagerAdapter {
        private List<JFTBaseFragment> fragments;
        private List<String> titles;

        public SectionPagerAdapter(@NonNull FragmentManager fm, List<JFTBaseFragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;

            // Commits an empty transaction on the manager. The state-loss variant does not throw
            // if the host has already saved its state.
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
            // FragmentPagerAdapter builds each page's fragment tag from this id, so an id taken
            // from the fragment object ties a tag to that instance rather than to the position.
            return fragments.get(position).hashCode();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Strips every "-android" from the title; for example, "Travel-android" shows as
            // "Travel".
            return titles.get(position).replaceAll("-android", "");
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }
}
