/*
 * Turns ItemTouchHelper's drag and swipe callbacks into plain position-based calls on an
 * ItemTouchListener, such as the grid adapter. Dragging is allowed in all four directions and
 * swiping is disabled. Each callback forwards the adapter positions of the holders involved, so
 * setListener has to be called before the helper handles any touch.
 */
package com.aldatro.video.ui.musicalbum;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemTouchCallBack extends ItemTouchHelper.Callback {

    private ItemTouchListener listener;

    public void setListener(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        // Grid, staggered grid and any other layout manager all end up with the same flags: drag
        // up, down, left and right, and no swipe directions.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }

        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {

        int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
        int toPosition = viewHolder1.getAdapterPosition();//得到目标ViewHolder的position
        // The listener decides; when it returns false, ItemTouchHelper is told that no move took
        // place.
        return listener.onMove(fromPosition, toPosition);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Only the swiped holder's position is passed on; whether the item is removed is left to
        // the listener.
        int position = viewHolder.getAdapterPosition();
        listener.onItemSwiped(position);
    }


    /**
     * 条目交换接口
     */
    public interface ItemTouchListener {

        /**
         * 当两个Item位置互换的时候，被调用。
         *
         * @param srcPosition  拖拽的item的Position
         * @param dragPosition 目标position
         * @return 交换是否成功
         */
        boolean onMove(int srcPosition, int dragPosition);

        /**
         * 当Item被划出的时候，被调用。
         *
         * @param position Item的Position。
         */
        void onItemSwiped(int position);
    }
}
