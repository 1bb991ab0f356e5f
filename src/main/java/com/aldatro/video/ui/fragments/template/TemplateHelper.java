/*
 * Turns server category lists into ViewPager tabs for three screens: template categories, image
 * materials and video materials. Each setup method checks its bean and stores the host fragment
 * and pager in fields. It then builds a page list and a title list that must stay aligned index
 * for index. setupPager attaches a SectionPagerAdapter built from the host's child fragment
 * manager, and only then is the SmartTabLayout bound to the pager. Every return path after the
 * fields are set clears them again, so a call uses them only while it runs.
 */
package com.aldatro.video.ui.fragments.template;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.MaterialVideoGroupBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.ui.picselect.fragment.MaterialImageFavoriteFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialImageTabFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialImgLibFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialLibFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialVideoFavoriteFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialVideoLibFragment;
import com.aldatro.video.ui.picselect.fragment.PureColorFragment;
import com.aldatro.video.ui.same.TemplateFragment;
import com.aldatro.video.utils.UserSession;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tabbed pagers for the template screen and the image and video material pickers. The
 * single shared instance holds the host fragment and pager only while a setup call runs.
 */
public class TemplateHelper {

    /**
     * Host whose child fragment manager setupPager passes to the adapter. setupPager therefore
     * needs this set first, and a null here makes setupPager fail.
     */
    private JFTBaseFragment fragment;
    private ViewPager viewPager;
    /**
     * Never changed in this class, so every pager built here opens on its first page.
     */
    private int currentItem = 0;

    private TemplateHelper() {
    }

    /**
     * The nested holder class is initialized on first use, so the instance is created lazily, and
     * JVM class initialization makes it one instance across threads.
     */
    public static TemplateHelper getInstance() {
        return TemplateHelper.SingletonHolder.instance;
    }

    /**
     * Shared last step of the three setup methods. The pager comes in as an argument but the
     * fragment manager comes from the field, so both must belong to the same host.
     */
    private void setupPager(ViewPager viewPager, List<JFTBaseFragment> fragments, List<String> titles) {

        SectionPagerAdapter adapter = new SectionPagerAdapter(fragment.getChildFragmentManager(), fragments, titles);

        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one. Pages that leave this window go to
        // destroyItem, which does nothing.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(currentItem);
    }

    /**
     * Tabs come out as one page per category in server order, then an optional magic tab, then a
     * search tab. A null bean returns before the fields are touched. A null or empty category list
     * returns without giving the pager an adapter.
     */
    public void setupTemplateTabs(JFTBaseFragment fragment, SmartTabLayout viewPagerTab, ViewPager viewPager, PhotoMovieCategoryBean categoryBean) {
        if (categoryBean == null) {
            return;
        }
        // Host and pager are held only while the pager is built and are cleared before returning,
        // so the shared instance keeps no reference to the template screen.
        this.fragment = fragment;
        this.viewPager = viewPager;
        List<PhotoMovieCategoryBean.Category> categories = categoryBean.data;
        if (categories == null || categories.size() <= 0) {
            this.fragment = null;
            this.viewPager = null;
            return;
        }
        List<JFTBaseFragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (PhotoMovieCategoryBean.Category category : categories) {
            fragments.add(TemplateFragment.newInstance(category));
            titles.add(category.title);
        }

        // The magic tab appears only when it is enabled and its order is not negative. An order
        // inside the list inserts it at that index and shifts later categories right: with five
        // categories and order 2, it becomes the third tab. An order of 5 or more appends it after
        // the last category.
        if (UserSession.getInstance().isEnableMagic() && UserSession.getInstance().getMagicOrder() >= 0) {
            if (UserSession.getInstance().getMagicOrder() < titles.size()) {
                titles.add(UserSession.getInstance().getMagicOrder(), fragment.getResources().getString(R.string.magic));
                fragments.add(UserSession.getInstance().getMagicOrder(), new TemplateMagicFragment());
            } else {
                titles.add(fragment.getResources().getString(R.string.magic));
                fragments.add(new TemplateMagicFragment());
            }
        }

        // Added after the magic tab, so search is always the last tab.
        titles.add("搜索");
        fragments.add(new TemplateSearchFragment());

        setupPager(this.viewPager, fragments, titles);
        // The tab strip reads its titles from the pager's adapter, so it is bound only after
        // setupPager has set one.
        viewPagerTab.setViewPager(this.viewPager);
        this.fragment = null;
        this.viewPager = null;
    }

    /**
     * Fills the caller's mPages with a pure color page, then a favorites page, then one library
     * page per category, each with a matching title. The adapter keeps mPages itself, so the
     * caller sees the same pages by index. Titles start empty here, so mPages must arrive empty
     * for page and title indexes to match. The image tab fragment receives the pick and tab-select
     * callbacks of the pages.
     */
    public void setupImageTabs(PictureSelectionConfig config, List<JFTBaseFragment> mPages, MaterialImageTabFragment materialImageTabFragment, SmartTabLayout viewpagertab, ViewPager viewpager, MaterialVideoGroupBean materialVideoGroupBean) {
        if (materialVideoGroupBean == null) {
            return;
        }
        this.fragment = materialImageTabFragment;
        this.viewPager = viewpager;
        List<MaterialVideoGroupBean.Category> categories = materialVideoGroupBean.data;
        if (categories == null || categories.size() <= 0) {
            this.fragment = null;
            this.viewPager = null;
            return;
        }
        List<String> titles = new ArrayList<>();
        titles.add("纯色");
        // This local shadows the fragment field. setupPager still reads the field, which holds the
        // image tab fragment.
        PureColorFragment fragment = PureColorFragment.newInstance(config);
        fragment.setOnHandlePicSelectFragmentEvent(materialImageTabFragment);
        mPages.add(fragment);

        MaterialImgLibFragment favoriteFragment = MaterialImageFavoriteFragment.newInstance(config);
        favoriteFragment.setOnTabSelectListener(materialImageTabFragment);
        favoriteFragment.setOnHandlePicSelectFragmentEvent(materialImageTabFragment);
        mPages.add(favoriteFragment);
        titles.add("收藏");

        for (MaterialVideoGroupBean.Category category : categories) {
            MaterialImgLibFragment materialImgLibFragment = MaterialImgLibFragment.newInstance(config, category);
            materialImgLibFragment.setOnTabSelectListener(materialImageTabFragment);
            materialImgLibFragment.setOnHandlePicSelectFragmentEvent(materialImageTabFragment);
            mPages.add(materialImgLibFragment);
            titles.add(category.title);
        }

        setupPager(this.viewPager, mPages, titles);
        viewpagertab.setViewPager(this.viewPager);
        this.fragment = null;
        this.viewPager = null;
    }

    /**
     * Same flow as setupImageTabs but without the pure color page: favorites come first, then one
     * library page per category. Here the material lib fragment receives the material and pick
     * callbacks.
     */
    public void setupVideoTabs(PictureSelectionConfig config, List<JFTBaseFragment> mPages, MaterialLibFragment materialLibFragment, SmartTabLayout viewpagertab, ViewPager viewpager, MaterialVideoGroupBean materialVideoGroupBean) {
        if (materialVideoGroupBean == null) {
            return;
        }
        this.fragment = materialLibFragment;
        this.viewPager = viewpager;
        List<MaterialVideoGroupBean.Category> categories = materialVideoGroupBean.data;
        if (categories == null || categories.size() <= 0) {
            this.fragment = null;
            this.viewPager = null;
            return;
        }
        List<String> titles = new ArrayList<>();
        MaterialVideoLibFragment favoriteFragment = MaterialVideoFavoriteFragment.newInstance(config);
        favoriteFragment.setOnHandleMaterialListener(materialLibFragment);
        favoriteFragment.setOnHandlePicSelectFragmentEvent(materialLibFragment);
        mPages.add(favoriteFragment);
        titles.add("收藏");

        for (MaterialVideoGroupBean.Category category : categories) {
            MaterialVideoLibFragment materialVideoLibFragment = MaterialVideoLibFragment.newInstance(config, category);
            materialVideoLibFragment.setOnHandleMaterialListener(materialLibFragment);
            materialVideoLibFragment.setOnHandlePicSelectFragmentEvent(materialLibFragment);
            mPages.add(materialVideoLibFragment);
            titles.add(category.title);
        }

        setupPager(this.viewPager, mPages, titles);
        viewpagertab.setViewPager(this.viewPager);
        this.fragment = null;
        this.viewPager = null;
    }

    /**
     * Serves pages and titles from the two lists it is given, which it keeps without copying.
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
            // Only the page list sets the count. The title list must be at least as long, or
            // getPageTitle fails for the extra positions.
            return fragments.size();
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags and looks up its fragments by this ID. Each page is
            // therefore keyed by its fragment instance rather than by its position.
            return fragments.get(position).hashCode();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Removes every "-android" from the server title, so "Travel-android" shows as
            // "Travel".
            return titles.get(position).replaceAll("-android", "");
        }

        /**
         * Left empty, so pages are never detached when they leave the offscreen window, and they
         * keep their views.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        }
    }

    private static final class SingletonHolder {
        static final TemplateHelper instance = new TemplateHelper();
    }
}
