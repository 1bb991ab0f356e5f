/*
 * Shows template categories as swipeable tabs. initData asks activityHelper for the photo-movie
 * category list. When a PhotoMovieCategoryBean with at least one category comes back,
 * onResponseSuccess builds one TemplateFragment and one tab title per category. It hands them to a
 * ViewPager that is linked to the SmartTabLayout. onCreate sets the layout and binds the views,
 * and closing the screen plays a slide-down exit animation.
 */
package com.aldatro.video.ui.same;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.model.BaseResponse;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/ui/editor/SameSelectActivity")
public class SelectSameActivity extends JFTBaseActivity  {
    @BindView(2131298772)
    ViewPager viewPager;

    @BindView(2131298773)
    SmartTabLayout viewPagerTab;

    /**
     * The matching ARouter injector fills this from the launch intent's "selectedType" extra; it
     * stays 0 when none is passed.
     */
    @Autowired
    public int selectedType = 0;
    private FragmentPagerAdapter pagerAdapter;
    private MediaFileHelper editorHelper;

    @Override
    public void initData() {
        super.initData();

        // The answer comes back through onResponseSuccess, which is where the tabs are built.
        activityHelper.listPhotoMovieCategories(new RequestOptions(false,false,this));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        editorHelper = new MediaFileHelper();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setAppBarColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false,this);
        setTitleText2(getString(R.string.select_same));
    }

    @Override
    public void onResponseSuccess(BaseResponse response) {
        super.onResponseSuccess(response);
        if (response instanceof PhotoMovieCategoryBean) {
            List<PhotoMovieCategoryBean.Category> categories = ((PhotoMovieCategoryBean) response).data;
            // A null or empty list leaves the pager without an adapter, so the screen shows no
            // tabs.
            if (categories != null && categories.size() > 0) {
                List<TemplateFragment> fragments = new ArrayList<>();
                List<String> titles = new ArrayList<>();
                // Fragments and titles are added in the same order, so index i of each list
                // belongs to category i.
                for (PhotoMovieCategoryBean.Category category : categories) {
                    fragments.add(TemplateFragment.newInstance(category));
                    titles.add(category.title);
                }
                pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), fragments, titles);
                viewPager.setAdapter(pagerAdapter);
                // Keeps the pages next to the visible one ready, so swiping to a neighbour does
                // not rebuild it.
                viewPager.setOffscreenPageLimit(1);
                // Must follow setAdapter, because the tab strip reads its tabs from the pager's
                // adapter.
                viewPagerTab.setViewPager(viewPager);
            }
        }
    }

    /**
     * Serves the prebuilt fragment list by position. getCount, getItem and getPageTitle all index
     * the two lists, so the lists must be the same length.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {
        private List<TemplateFragment> fragments;
        private List<String> titles;

        public SectionPagerAdapter(FragmentManager fm, List<TemplateFragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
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

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Removes every "-android" from the category title before it appears on the tab, e.g.
            // "Travel-android" becomes "Travel".
            return titles.get(position).replaceAll("-android", "");
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, com.luck.picture.lib.R.anim.picture_anim_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_same);
        // Runs after setContentView so the annotated views exist in the inflated layout when they
        // are looked up.
        ButterKnife.bind(this);
    }

}
