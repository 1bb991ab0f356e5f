/*
 * Wraps one inflated list row in a ViewHelper, so its child views are cached and set through
 * chained calls. obtain either inflates a fresh row and tags it with a new helper, or, for a
 * recycled convertView, reads that helper back from the tag and only updates its position.
 */
package com.base.basemodule.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.basemodule.R;

public final class AdapterViewHolder extends ViewHelper<AdapterViewHolder> {

    public View itemView;
    /**
     * Starts at -1; obtain rewrites it on every reuse, so it names the row currently shown.
     */
    public int position = -1;

    private final Context context;
    private final ViewGroup parent;
    private final int layoutId;

    private AdapterViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.parent = parent;
        this.layoutId = layoutId;
        this.position = position;
        views = new SparseArray<>();
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how obtain finds this helper again when the row comes back as convertView.
        itemView.setTag(R.id.tag_adapter_helper, this);
    }

    static AdapterViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new AdapterViewHolder(context, parent, layoutId, position);
        } else {

            AdapterViewHolder helper = (AdapterViewHolder)
                    convertView.getTag(R.id.tag_adapter_helper);
            helper.position = position;
            return helper;
        }
    }

    @Override
    public View getRootView() {
        return itemView;
    }

}
