/*
 * Builds the main screen's horizontal category tab strip and a ViewPager holding a drafts page
 * first, then one page per category. A shared selectedIndex keeps the highlighted tab and the
 * current page in step. setup() stores the activity and pager, registers a destroy observer that
 * clears them, then builds the tabs and the pager. Tapping a tab sets the index and moves the
 * pager, and swiping sets the index and redraws the tabs. Separately, the helper keeps a
 * touch-enabled flag and passes touches to an optional TouchListener.
 */
package com.aldatro.video.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.AllDraftsBeans;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.editor.view.DraftsListFragment;
import com.aldatro.video.ui.same.SameFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装了新主页 左右滑动 TAB切换 的逻辑
 */
public class NewMainHelper {
    /**
     * Process-wide single instance. It keeps the activity and ViewPager from the most recent
     * setup() call until that activity is destroyed.
     */
    private static NewMainHelper instance;
    /**
     * Only stored and returned here; starts false.
     */
    private boolean touchEnabled = false;

    /**
     * Creates the instance lazily; the second null check inside the lock keeps two threads that
     * pass the first check from creating two instances.
     */
    public static NewMainHelper getInstance() {
        if (instance == null) {
            synchronized (NewMainHelper.class) {
                if (instance == null) instance = new NewMainHelper();
            }
        }
        return instance;
    }

    private JFTBaseActivity activity;
    private ViewPager viewPager;
    private RecyclerAdapter categoryAdapter;

    /**
     * Position in the combined page list: 0 is the drafts page and 1..n are the categories in
     * their server order. Tab binding, tab clicks and the page listener all read or write it.
     */
    private int selectedIndex = 0;

    public void setup(JFTBaseActivity activity, RecyclerView rvTypes, ViewPager viewPager, PhotoMovieCategoryBean categoryBean) {
        // A null bean returns before anything is stored, so any activity and pager from an earlier
        // setup() stay in place.
        if (categoryBean == null) {
            return;
        }

        this.activity = activity;
        this.viewPager = viewPager;
        // The observer compares the destroyed owner with the activity stored now, so destroying an
        // older activity after a newer setup() leaves the newer references in place.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && NewMainHelper.this.activity == source) {
                    NewMainHelper.this.activity = null;
                    NewMainHelper.this.viewPager = null;
                    categoryAdapter = null;
                    touchListener = null;
                }
            }
        });

        List<PhotoMovieCategoryBean.Category> categories = categoryBean.data;
        // With no categories, the activity and pager are still stored and the observer registered,
        // but no tabs or pages are built.
        if (categories != null && categories.size() > 0) {
            List<JFTBaseFragment> fragments = new ArrayList();
            List<String> titles = new ArrayList();
            List<AllDraftsBeans.DraftsItem> allDrafts = DraftManager.getInstance().getDrafts();
            // The drafts page is always first, and titles grow in step with fragments, so index i
            // names page i.
            fragments.add(new DraftsListFragment());
            titles.add("剪辑草稿箱");
            // Starts on the first category only when the draft list is known to be empty; a null
            // list or any drafts start on drafts. For example, getDrafts() returning an empty list
            // gives selectedIndex 1.
            if (allDrafts != null && allDrafts.size() == 0) {
                selectedIndex = 1;
            } else {
                selectedIndex = 0;
            }
            for (PhotoMovieCategoryBean.Category category : categories) {
                fragments.add(SameFragment.newInstance(category));
                titles.add(category.title);
            }
            // Tabs are built first so categoryAdapter exists when the pager's page listener can
            // fire.
            initCategoryTabs(titles,rvTypes);
            initPager(viewPager, fragments,titles);
        }

    }

    /**
     * 初始化标签页
     */
    private void initCategoryTabs(List<String> titles,RecyclerView rvTypes) {
        // Uses the activity stored by setup(), so this must not run before it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTypes.setLayoutManager(layoutManager);
        // Kept in a field so the page listener can redraw the tabs after a swipe.
        categoryAdapter = new RecyclerAdapter<String>(activity, titles, new int[]{R.layout.main_type_left_item_tab}) {
            @Override
            protected void convert(RecyclerViewHelper holder, String category) {
                try {
                    // Removes every "-android" in the title, so "Travel-android" shows as
                    // "Travel".
                    holder.setText(R.id.tv_title, category.replaceAll("-android", ""));
                    // Both the title and the whole item get the selected state;
                    // notifyDataSetChanged rebinds every item, so the old tab loses it too.
                    holder.getView(R.id.tv_title).setSelected(holder.getPosition() == selectedIndex);
                    holder.getItemView().setSelected(holder.getPosition() == selectedIndex);
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the position at click time, so it stays correct after items
                            // rebind.
                            selectedIndex = holder.getPosition();
                            notifyDataSetChanged();
                            // The smooth scroll ends in onPageSelected, which sets the same index
                            // and redraws the tabs again.
                            viewPager.setCurrentItem(selectedIndex, true);
                        }
                    });
                } catch (Exception e) {
                    // Any failure while binding is printed and swallowed, which can leave that tab
                    // only partly set up.
                    e.printStackTrace();
                }
            }
        };
        rvTypes.setAdapter(categoryAdapter);
    }

    /**
     * 初始化内容分页
     */
    private void initPager(ViewPager viewPager, List<JFTBaseFragment> fragments, List<String> titles) {
        SectionPagerAdapter pagerAdapter = new SectionPagerAdapter(activity.getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 100 pages on each side keeps every fragment alive whenever there are fewer
        // pages than that.
        viewPager.setOffscreenPageLimit(100);
        // Set before the listener is attached, so this first jump does not go through
        // onPageSelected; the tabs already used the same index.
        viewPager.setCurrentItem(selectedIndex);
        // This setter keeps a single listener, replacing any set the same way before.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectedIndex = i;
                // Null after the activity is destroyed, when there are no tabs left to redraw.
                if (categoryAdapter != null)
                    categoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    private TouchListener touchListener;

    public interface TouchListener {
        void onTouch(View v, MotionEvent event);
    }

    /**
     * Does nothing when no listener is set, and does not look at touchEnabled.
     */
    public void dispatchTouch(View v, MotionEvent event) {
        if (touchListener != null)
            touchListener.onTouch(v, event);
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Serves the fragments built in setup() by position, with titles as a parallel list of the
     * same length.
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
            // FragmentPagerAdapter builds each fragment's tag from this id, so the tag follows the
            // fragment's identity hash, not its position.
            return fragments.get(position).hashCode();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Applies the same "-android" stripping as the tab strip.
            return titles.get(position).replaceAll("-android", "");
        }

        /**
         * Left empty, so a page that leaves the offscreen range is not detached and keeps its
         * fragment.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        }
    }
}
