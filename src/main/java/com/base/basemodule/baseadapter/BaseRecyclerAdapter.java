/*
 * Base RecyclerView adapter that keeps its own copy of the items and leaves binding to subclasses
 * through a helper wrapped around each ViewHolder. onCreateViewHolder inflates the single layout,
 * or the one getLayoutResId picks when several are given. onBindViewHolder asks getViewHolder for
 * the helper and passes it, with the item, down the bindItem chain. clear, addAll and replaceData
 * change the list, call notifyDataSetChanged, then call updateEmptyState to fire onEmpty or
 * onNotEmpty.
 */
package com.base.basemodule.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: RecyclerView的adapter基类，支持多layout
 */
abstract class BaseRecyclerAdapter<T, H extends RecyclerViewHelper> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    protected final ArrayList<T> data;
    protected final int[] layoutIds;
    protected final LayoutInflater inflater;

    public BaseRecyclerAdapter(Context context, int... layoutResIds) {
        this(context, null, layoutResIds);
    }

    public BaseRecyclerAdapter(Context context, List<T> data, int... layoutResIds) {
        this.context = context;
        this.layoutIds = layoutResIds;
        this.inflater = LayoutInflater.from(context);
        // The list passed in is copied, so later changes to the caller's list do not reach the
        // adapter; null gives an empty list.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }


    /**
     * Hooks called by updateEmptyState after each data change; they do nothing by default.
     */
    public void onEmpty(){}

    public void onNotEmpty(){}

    @Override
    public int getItemCount() {
        return getSize();
    }

    /**
     * 绑定数据. Adapters name it bindItem, convert, bindData or bindMediaItem: each passes the call
     * on to the next, so an adapter overrides the one it names.
     */
    protected void bindItem(H helper, T item) {
        convert(helper, item);
    }

    protected void convert(H helper, T item) {
        bindData(helper, item);
    }

    protected void bindData(H helper, T item) {
        bindMediaItem(helper, item);
    }

    /**
     * End of the binding chain and empty, so an adapter that overrides none of the four binds
     * nothing.
     */
    protected void bindMediaItem(H helper, T item) {
    }

    /**
     * 有缓存就用缓存，没有才创建ViewHelper
     */
    protected abstract H getViewHolder(RecyclerView.ViewHolder viewHolder);

    public void clear(){
        if (data != null && data.size() > 0){
            data.clear();

            // Only runs when there was something to clear, so an already empty adapter fires
            // neither notify nor onEmpty.
            notifyDataSetChanged();
            updateEmptyState();
        }
    }
    public void addAll(List<T> list){
        // list must not be null, since ArrayList.addAll throws on null.
        data.addAll(list);

        notifyDataSetChanged();

        updateEmptyState();
    }

    /**
     * # Override this so multi-layout RecyclerView work
     *
     * @param position position
     * @return viewtype layoutResId
     */
    @Override
    public int getItemViewType(int position) {
        // With one layout the view type is RecyclerView.Adapter's default; with two or more
        // layouts, or none, a subclass must override this or it throws here.
        if (getLayoutCount() == 1) {
            return super.getItemViewType(position);
        }
        throw new RuntimeException("Required method getItemViewType was not overridden");
    }


    /**
     * 数据长度
     */
    public int getSize() {
        return data.size();
    }

    public T getItem(int position) {
        // Positions at or past the end give null, which then reaches bindItem; a negative position
        // still throws.
        if (position >= data.size()) return null;
        return data.get(position);
    }

    /**
     * Returns the live list, so changing it directly skips notify and the empty-state hooks.
     */
    public ArrayList<T> getData() {
        return data;
    }

    /**
     * 返回多layout下的资源id
     */
    public int getLayoutResId(int viewType) {
        throw new RuntimeException("Required method getLayoutResId was not overridden");
    }

    /**
     * 获取layout的数量
     */
    public int getLayoutCount() {
        return layoutIds.length;
    }

    /**
     *  更新数据源状态
     */
    public void updateEmptyState(){
        if (getSize() == 0){
            onEmpty();
        }else{
            onNotEmpty();
        }
    }
    /**
     * Holder绑定数据
     *
     * @param holder holder
     * @param position  位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        H helper = getViewHolder(holder);
        bindItem(helper, getItem(position));
    }

    /**
     * @param parent   parent
     * @param viewType viewType
     * @return RecyclerView.ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        try {
            // An empty layoutIds throws here and, like an exception from getLayoutResId, ends in
            // the catch.
            int layoutId = this.layoutIds[0];
            if (getLayoutCount() > 1) {
                layoutId = getLayoutResId(viewType);
            }
            viewHolder = new RecyclerView.ViewHolder(inflater.inflate(layoutId, parent, false)) {
            };
        } catch (Exception e) {
            e.printStackTrace();
            //Return a fallback ViewHolder
            viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {

                @Override
                public String toString() {
                    return super.toString();
                }
            };
        }
        return viewHolder;
    }

    public void setData(List<T> items) {
        replaceData(items);
    }

    public void replaceData(List<T> items) {
        // items must be non-null; the old contents are cleared before addAll reads it.
        if (data.size() > 0) {
            data.clear();
        }
        data.addAll(items);

        notifyDataSetChanged();

        updateEmptyState();
    }
}
