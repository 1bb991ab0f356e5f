package com.base.basemodule.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: ListView/GridView的adapter基类，支持多layout
 */
abstract class BaseListAdapter<T, H extends ViewHelper<H>> extends BaseAdapter {

    protected final Context context;
    protected final ArrayList<T> data;
    protected final int[] layoutIds;

    public BaseListAdapter(Context context, List<T> data, int... layoutIds) {
        this.context = context;
        this.layoutIds = layoutIds;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    /**
     * 绑定数据
     */
    protected abstract void convert(H helper, T item);

    /**
     * 有缓存就用缓存，没有才创建ViewHelper
     */
    protected abstract H createViewHolder(int position, View convertView, ViewGroup parent, int layoutId);

    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return layoutIds.length;
    }

    /**
     * 返回多layout下的资源id; multi-layout subclasses override this and getItemViewType.
     */
    public int getLayoutResId(int viewType) {
        return layoutIds[viewType];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H helper = createViewHolder(position, convertView, parent, getLayoutResId(getItemViewType(position)));
        convert(helper, getItem(position));
        return helper.getRootView();
    }
}
