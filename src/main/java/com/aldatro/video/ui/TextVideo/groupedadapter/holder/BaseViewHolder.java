/*
 * Subclasses RecyclerView.ViewHolder around an item view and sets up an empty SparseArray view
 * cache per holder, which nothing in this class fills or reads yet.
 */
package com.aldatro.video.ui.TextVideo.groupedadapter.holder;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> viewCache;
    public BaseViewHolder(View itemView) {
        super(itemView);
        viewCache = new SparseArray<>();
    }
}
