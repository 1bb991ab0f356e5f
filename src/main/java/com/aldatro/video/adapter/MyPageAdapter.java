/*
 * Pages a fixed list of prebuilt views, using each view itself as the page key and taking titles
 * from a parallel list when one is given.
 */
package com.aldatro.video.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.base.basetoolutilsmodule.log.LogUtils;

import java.util.List;

public class MyPageAdapter extends PagerAdapter {
    private static final String TAG = "MyPageAdapter";
    private List<View> pageViews;
    private List<String> pageTitles;

    public MyPageAdapter(List<View> pageViews, List<String> pageTitles) {
        this.pageViews = pageViews;
        this.pageTitles = pageTitles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));

    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to the base title when titles are null or fewer than the views. With 3 views
        // and 2 titles, page 2 gets the base title.
        return (pageTitles != null && pageTitles.size() > position) ? pageTitles.get(position) : super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // A view still attached elsewhere is detached first, since a view can have only one
            // parent. Errors are logged and the view is still returned.
            if (pageViews.get(position).getParent() == null)
                container.addView(pageViews.get(position));
            else {
                ((ViewGroup) pageViews.get(position).getParent()).removeView(pageViews.get(position));
                container.addView(pageViews.get(position));
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the view itself.
        return view == object;
    }

}
