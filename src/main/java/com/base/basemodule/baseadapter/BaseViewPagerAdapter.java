package com.base.basemodule.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: viewPager适配器基类; a removed page view is kept and handed to getHelper for the
 * next page.
 */
abstract class BaseViewPagerAdapter<T, H extends ViewHelper<H>> extends PagerAdapter {

    protected Context context;
    /** The page layout; 0 means inflateView supplies each page view. */
    protected int layoutId;
    protected final List<T> data = new ArrayList<>();
    private View recycledView;

    /**
     * 获取页面的ViewHelper; the helper adds its view to container.
     */
    protected abstract H getHelper(int position, View convertView, ViewGroup container);

    /**
     * 创建页面的View when layoutId is 0.
     */
    protected abstract View inflateView(ViewGroup container, int position);

    /**
     * 绑定数据
     */
    protected abstract void bindItem(H helper, T item);

    public T getItem(int position) {
        return position >= data.size() ? null : data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View convertView = recycledView;
        recycledView = null;
        H helper = getHelper(position, convertView, container);
        bindItem(helper, getItem(position));
        return helper.getRootView();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        recycledView = (View) object;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
