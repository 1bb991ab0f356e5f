/*
 * ViewHelper backed by a RecyclerView.ViewHolder. wrap stores the helper in the item view's tag on
 * first use and returns that same helper on every later bind, so the view cache outlives
 * recycling. The position getters read the holder.
 */
package com.base.basemodule.baseadapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.R;

/**
 * Description: RecyclerView的ViewHelper
 */
public final class RecyclerViewHelper extends ViewHelper<RecyclerViewHelper> {


    protected RecyclerView.ViewHolder holder;

    private RecyclerViewHelper(RecyclerView.ViewHolder holder) {
        this.holder = holder;
        this.views = new SparseArray<>();
    }

    /**
     * 通过ViewHolder构建RecyclerViewHelper
     *
     * @param holder viewholder
     * @return RecyclerViewHelper
     */
    static RecyclerViewHelper wrap(RecyclerView.ViewHolder holder) {
        RecyclerViewHelper helper;
        if (holder.itemView.getTag(R.id.tag_adapter_helper) == null) {
            helper = new RecyclerViewHelper(holder);
            holder.itemView.setTag(R.id.tag_adapter_helper, helper);
        } else {
            helper = (RecyclerViewHelper) holder.itemView.getTag(R.id.tag_adapter_helper);
        }
        return helper;
    }

    @Override
    public View getRootView() {
        return holder.itemView;
    }


    /**
     * 获取position of the item,it will change if position was changed
     */
    public int getAdapterPosition() {
        // Reflects pending adapter changes and is RecyclerView.NO_POSITION when the holder has
        // none, so check it before indexing data.
        return holder.getAdapterPosition();
    }

    public int getItemPosition() {
        return getAdapterPosition();
    }

    public int getPosition() {
        return getAdapterPosition();
    }

    /**
     * 获取position of the item
     */
    public int getLayoutPosition() {
        // Position as last laid out, which can differ from the adapter position until a layout
        // pass runs.
        return holder.getLayoutPosition();
    }


}
