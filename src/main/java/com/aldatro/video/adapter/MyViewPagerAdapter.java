/*
 * Pages a list of prebuilt views, adding each to the container when it is instantiated and
 * removing it when it is destroyed. Each view is its own page key.
 */
package com.aldatro.video.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> pageViews;

    public MyViewPagerAdapter(List<View> list) {
        this.pageViews = list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(this.pageViews.get(position));

    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the view directly, so it must not already have a parent.
        container.addView(this.pageViews.get(position));
        return this.pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
