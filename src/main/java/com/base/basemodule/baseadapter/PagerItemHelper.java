/*
 * ViewHelper for one ViewPager page that adds its view to the container itself. obtain inflates a
 * layout or reuses a tagged convertView, and attach wraps a view already built, with a new helper
 * or the one in its tag. Every path calls addView on the parent.
 */
package com.base.basemodule.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.basemodule.R;

public final class PagerItemHelper extends ViewHelper<PagerItemHelper> {

    protected int position = -1;
    protected View itemView;


    /**
     * Inflates without attaching, then tags and adds the view so obtain and attach can find this
     * helper later.
     */
    private PagerItemHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        views = new SparseArray<>();
        int layout = layoutId;
        itemView = LayoutInflater.from(context).inflate(layout, parent, false);
        itemView.setTag(R.id.tag_adapter_helper, this);
        parent.addView(itemView);
    }

    private PagerItemHelper(Context context, ViewGroup parent, View itemView, int position) {
        this.position = position;
        views = new SparseArray<>();
        this.itemView = itemView;
        itemView.setTag(R.id.tag_adapter_helper, this);
        parent.addView(this.itemView);
    }

    static PagerItemHelper obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new PagerItemHelper(context, parent, layoutId, position);
        } else {
            PagerItemHelper helper = (PagerItemHelper)
                    convertView.getTag(R.id.tag_adapter_helper);
            helper.position = position;
            // convertView must have no parent here, since ViewGroup.addView rejects a view that is
            // already attached.
            parent.addView(convertView);
            return helper;
        }
    }

    /**
     * paser true builds a new helper around view and replaces its tag; false expects a helper
     * already in the tag.
     */
    static PagerItemHelper attach(Context context, View view, ViewGroup parent, int position, boolean paser) {
        if (paser) {
            return new PagerItemHelper(context, parent, view, position);
        } else {
            PagerItemHelper helper = (PagerItemHelper)
                    view.getTag(R.id.tag_adapter_helper);
            helper.position = position;
            parent.addView(view);
            return helper;
        }
    }

    @Override
    public View getRootView() {
        return itemView;
    }


}
