/*
 * ViewPager adapter that builds each page through a PagerItemHelper, by inflating layoutId or,
 * when it is 0, from inflateView. setData swaps the list and asks the pager to redraw.
 */
package com.base.basemodule.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Description: viewPager适配器,在viewPager中显示自定义的View，注意，一个PagerItemHelper只能生成一个View
 */
public abstract class ViewPagerAdapter<T> extends BaseViewPagerAdapter<T, PagerItemHelper> {

    public ViewPagerAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Replaces the pages with items and redraws them.
     */
    public void setData(List<T> items) {
        // null items leave the pager empty rather than throwing.
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    protected View inflateView(ViewGroup container, int position) {
        return LayoutInflater.from(context).inflate(layoutId, container, false);
    }

    @Override
    protected PagerItemHelper getHelper(int position, View convertView, ViewGroup container) {
        // A nonzero layoutId goes through obtain, which reuses the helper tagged on convertView.
        if (layoutId != 0) {
            return PagerItemHelper.obtain(context, convertView, container, layoutId, position);
        }

        // With layoutId 0 both branches call attach with true, so each call makes a new helper
        // around the view.
        if (convertView == null) {
            final View view = inflateView(container, position);
            return PagerItemHelper.attach(context, view, container, position, true);
        } else {
            return PagerItemHelper.attach(context, convertView, container, position, true);
        }

    }
}
