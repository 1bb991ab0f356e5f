/*
 * Drives drag-to-reorder for a RecyclerView of picked media. Swiping is off and only dragging is
 * allowed. As the dragged item passes its neighbours, the entries of the shared media list are
 * moved one step at a time and the adapter is told of each move. When a drag starts, the start
 * position is recorded and a marker view in the dragged item is shown. When the drag ends, the
 * marker is hidden and the start and last target positions are passed to OnDragListener. The list
 * given to the constructor or setMediaList is reordered in place, so its holder sees the new
 * order.
 */
package com.aldatro.video.ui.picselect.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyCustomPictureItemTouchHelper extends ItemTouchHelper.Callback {
    private static final String TAG = "MyCustomPictureItemTouchHelper";
    private RecyclerView.Adapter adapter;
    public OnDragListener listener;
    private  List<LocalMedia> mediaList;
    /**
     * Together with toPosition, this holds the current drag's start and last target:
     * onSelectedChanged and onMove write them, and clearView reads them.
     */
    private int fromPosition;
    private int toPosition;

    public void setMediaList(List<LocalMedia> mediaList) {
        this.mediaList = mediaList;
    }

    public MyCustomPictureItemTouchHelper(RecyclerView.Adapter adapter, List<LocalMedia> localMedia, OnDragListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        // A null list is replaced by an empty one, so later swaps never dereference null.
        this.mediaList = localMedia  == null ? new ArrayList<LocalMedia>() : localMedia;
    }

    /**
     * 拖动方向：网格布局为上下左右四个方向，其他布局为左右两个方向。
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        //设置拖动方向
        final int dragFlags;
        // Grid items may move in four directions; items in any other layout move only
        // horizontally.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
        } else {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

        }

        // Zero swipe flags disable swiping, which is why onSwiped is empty.
        final int swipeFlags = 0;

        return makeMovementFlags(dragFlags, swipeFlags);

    }

    /**
     * 拖动触发回调的方法
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        //更新交换的图片
        try {

            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            //位置交换
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mediaList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mediaList, i, i - 1);
                }
            }
            // Only the latest target is kept, and clearView reports it as the drag's end.
            this.toPosition = toPosition;
            adapter.notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            LogUtils.exception(TAG,e);
        }
        // Returns true so ItemTouchHelper treats the move as done, even when an exception was only
        // logged.
        return true;
    }

    /**
     * 不支持滑动删除，这里不做处理。
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     * 判断是否需要长按拖动
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * 条目被选中拖动时，记录起始位置并显示拖动标识。
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // The idle state arrives when a drag ends; only non-idle states record a new start.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {


            // 拖动标识视图
            final View imageView = viewHolder.itemView.findViewById(2131298718);
            if (imageView != null) {

                // The start is recorded only when the marker view exists; otherwise the field
                // keeps its earlier value.
                fromPosition = viewHolder.getAdapterPosition();
                //设置图片显示
                imageView.setVisibility(View.VISIBLE);
            }
            // Resetting the target makes a drag with no move report equal start and end positions.
            toPosition = fromPosition;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 拖动结束后隐藏拖动标识，并回调起止位置。
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        try {
            // The superclass restores the dragged view's default state before the marker is
            // hidden.
            super.clearView(recyclerView, viewHolder);
            // 拖动标识视图
            final View imageView = viewHolder.itemView.findViewById(2131298718);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            //拖动结束，数据更新
            if (listener != null) {
                // For example, dragging from 0 over 1 to 2 reports (0, 2).
                listener.onDragFinished(fromPosition,toPosition);
            }
        } catch (Exception e) {
            LogUtils.error("ToucheView" , e.getMessage());
        }

    }

    /**
     * 拖动结束回调
     */
    public interface OnDragListener {
        /**
         * @param fromPosition 初始位置
         * @param toPosition 结束位置
         */
        void onDragFinished(int fromPosition,int toPosition);
    }

}
