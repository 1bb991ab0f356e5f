/*
 * Shared singleton that fills a ViewPager and a SmartTabLayout with one page per category of a
 * TTSListBean, titled with each category's title. setupTextReadTabs builds TextReadSelectFragment
 * pages carrying a select listener and returns them; setupAudioTabs builds AudioSelectFragment
 * pages and returns nothing. Each call overwrites the stored activity, pager and tab layout, so
 * that state belongs to the latest caller. setupPager reads the stored activity, so it must run
 * after a setup method assigns it. currentPosition never changes in this class, so every pager
 * opens on its first page.
 */
package com.aldatro.video.ui.edit.func;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.TTSListBean;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class AudioHelper {

    private AudioHelper() {

    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class SingletonHolder {
        static final AudioHelper instance = new AudioHelper();
    }

    public static AudioHelper getInstance() {
        return SingletonHolder.instance;
    }


    private ViewPager viewPager;
    /**
     * setupPager takes the fragment manager for the adapter from this activity.
     */
    private JFTBaseActivity activity;
    private SmartTabLayout tabLayout;
    private int currentPosition = 0;

    private void setupPager(ViewPager viewPager, List<JFTBaseFragment> listFragments, List<String> titles) {
        viewPager.setAdapter(new SectionPagerAdapter(activity.getSupportFragmentManager(), listFragments, titles));
        // Only one page on each side of the current page is kept ready offscreen.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(currentPosition);
    }

    public List<JFTBaseFragment> setupTextReadTabs(JFTBaseActivity activity, SmartTabLayout categoryTab, ViewPager tabContent, TTSListBean bean, TextReadSelectFragment.SelectListener listener) {
        // A null bean returns an empty list and leaves all stored fields unchanged. bean.data is
        // used without a null check.
        if(bean == null){
            return new ArrayList<>();
        }
        this.activity = activity;
        this.viewPager = tabContent;
        this.tabLayout = categoryTab;
        List<TTSListBean.CategoryItem> categories = bean.data.categories;
        // A null or empty category list still updates the stored fields, but the pager is left
        // alone and an empty list is returned.
        if (categories != null && categories.size() > 0) {
            List<JFTBaseFragment> listFragments = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (TTSListBean.CategoryItem item : categories) {
                TextReadSelectFragment select = TextReadSelectFragment.newInstance(item);
                select.setSelectListener(listener);
                listFragments.add(select);
                titles.add(item.title);
            }
            // The pager gets its adapter before the tab layout is attached, because the tab layout
            // builds its tabs from the adapter's count and titles.
            setupPager(this.viewPager, listFragments, titles);
            this.tabLayout.setViewPager(this.viewPager);
            return listFragments;
        }
        return new ArrayList<>();
    }

    public void setupAudioTabs(JFTBaseActivity activity, SmartTabLayout categoryTab, ViewPager tabContent, TTSListBean bean) {
        if(bean == null){
            return;
        }
        this.activity = activity;
        this.viewPager = tabContent;
        this.tabLayout = categoryTab;
        List<TTSListBean.CategoryItem> categories = bean.data.categories;
        if (categories != null && categories.size() > 0) {
            List<JFTBaseFragment> listFragments = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (TTSListBean.CategoryItem item : categories) {
                // Audio pages get no listener; AudioSelectFragment returns its choice through the
                // activity result instead.
                listFragments.add(AudioSelectFragment.newInstance(item));
                titles.add(item.title);
            }
            setupPager(this.viewPager, listFragments, titles);
            this.tabLayout.setViewPager(this.viewPager);
        }
    }

    /**
     * Holds the fragment and title lists exactly as given; position i pairs fragments.get(i) with
     * titles.get(i).
     */
    public static class SectionPagerAdapter extends FragmentPagerAdapter {
        private List<JFTBaseFragment> fragments;
        private List<String> titles;

        public SectionPagerAdapter(@NonNull FragmentManager fm, List<JFTBaseFragment> listFragments, List<String> pTitles) {
            super(fm);
            fragments = listFragments;
            titles = pTitles;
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
            // The id comes from the fragment object rather than its position, so the tag
            // FragmentPagerAdapter builds from it follows that fragment.
            return fragments.get(position).hashCode();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are kept alive; nothing is destroyed here.
        }
    }


}
