/*
 * Fills a tab layout and view pager with one ImageEffectsFragment page per category, titled by the
 * category title. bindCategories builds the pages with the given item provider and installs a
 * SectionPagerAdapter on the activity's fragment manager. It then selects startPage and links the
 * tabs to the pager. The adapter keeps every page it is given, never destroys one, and strips
 * "-android" from titles.
 */
package com.aldatro.video.ui.imgeffects;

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
 * Process-wide singleton that holds the activity, pager and tab layout only while a
 * bindCategories call runs. The references are cleared before the call returns.
 */
public class ImageEffectsHelper {
    /**
     * Page selected after binding; nothing shown here changes it from 0.
     */
    private int startPage = 0;
    private static ImageEffectsHelper instance;
    private JFTBaseActivity activity;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;

    private ImageEffectsHelper() {}

    private void setupPager(ViewPager pager, List<JFTBaseFragment> fragments, List<String> names) {
        SectionPagerAdapter adapter = new SectionPagerAdapter(activity.getSupportFragmentManager(), fragments, names);
        pager.setAdapter(adapter);
        // Keeps one page on each side of the current one built.
        pager.setOffscreenPageLimit(1);
        // Set after setAdapter, since the pager has no pages to select before the adapter is
        // installed.
        pager.setCurrentItem(startPage);
    }

    public static ImageEffectsHelper getInstance() {
        if (instance == null) {
            synchronized (ImageEffectsHelper.class){
                if (instance == null) {
                    instance = new ImageEffectsHelper();
                }
            }
        }
        return instance;
    }

    public void bindCategories(JFTBaseActivity baseActivity, SmartTabLayout slt, ViewPager vp, PhotoMovieCategoryBean categoryBean, ImageEffectsFragment.ItemProvider dataProvider) {
        // A null bean returns before any field is touched, so the pager keeps its previous
        // adapter.
        if (categoryBean == null) {
            return;
        }
        // setupPager reads activity from this field, so it must be set before the pages are built.
        activity = baseActivity;
        viewPager = vp;
        tabLayout = slt;
        List<PhotoMovieCategoryBean.Category> categories = categoryBean.data;
        // A null or empty category list leaves the pager's old adapter in place.
        if (categories != null && categories.size() > 0) {
            List<JFTBaseFragment> fragments = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (PhotoMovieCategoryBean.Category category: categories) {
                // Every page shares the one dataProvider, and page order follows the category
                // list.
                fragments.add(ImageEffectsFragment.newInstance(category, dataProvider));
                names.add(category.title);
            }
            setupPager(viewPager, fragments, names);
            // A null tab layout still gets a working pager, just without tabs.
            if (tabLayout != null){
                tabLayout.setViewPager(viewPager);
            }
        }
        // Cleared whether or not pages were built, so the singleton keeps no activity or view
        // after the call.
        activity = null;
        viewPager = null;
        tabLayout = null;
    }

    /**
     * fragments and names are parallel lists matched by index, so names needs an entry for every
     * fragment.
     */
    public static class SectionPagerAdapter extends FragmentPagerAdapter {
        private List<JFTBaseFragment> fragments;
        private List<String> names;

        public SectionPagerAdapter(@NonNull FragmentManager fm, List<JFTBaseFragment> fs, List<String> ns) {
            super(fm);
            fragments = fs;
            names = ns;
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
            // Ids come from each fragment's hashCode, so a new set of fragment objects gets new
            // ids and the pager does not look up fragments attached under the old ones.
            JFTBaseFragment fragment = fragments.get(position);
            return fragment.hashCode();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String name = names.get(position);
            // Every "-android" is removed; for example, "Cartoon-android" shows as "Cartoon".
            // replaceAll reads the text as a regex, and it has no special characters here.
            return name.replaceAll("-android", "");
        }

        // Pages are kept alive; nothing is destroyed here
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }

}
