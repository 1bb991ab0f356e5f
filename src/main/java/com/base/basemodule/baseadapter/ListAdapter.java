/*
 * List adapter whose row helper is an AdapterViewHolder; createViewHolder reuses the helper tagged
 * on convertView, or inflates the given layout for a new row.
 */
package com.base.basemodule.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ListAdapter<T> extends BaseListAdapter<T, AdapterViewHolder> {

    public ListAdapter(Context context, List<T> data, int... itemLayoutIds) {
        super(context, data, itemLayoutIds);
    }

    @Override
    protected AdapterViewHolder createViewHolder(int position, View convertView, ViewGroup parent, int layoutId) {
        return AdapterViewHolder.obtain(context, convertView, parent, layoutId, position);
    }
}
