/*
 * Concrete base for RecyclerView adapters that bind through RecyclerViewHelper; the item list may
 * be null and the layout ids go to the base class.
 */
package com.base.basemodule.baseadapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RecyclerAdapter<T> extends BaseRecyclerAdapter<T, RecyclerViewHelper> {
    public RecyclerAdapter(Context context, @NonNull int... layoutResIds) {
        super(context, layoutResIds);
    }

    public RecyclerAdapter(Context context,  @Nullable List<T> data, @NonNull int... layoutResIds) {
        super(context, data, layoutResIds);
    }

    /**
     * Returns the helper cached on the holder's itemView, so each recycled row keeps one helper.
     */
    @Override
    protected RecyclerViewHelper getViewHolder(RecyclerView.ViewHolder viewHolder) {
        return RecyclerViewHelper.wrap(viewHolder);
    }

}
