/*
 * Lets the user long-press and drag items to reorder the LocalMedia list passed to the
 * constructor, keeping the given adapter in step. Swiping is switched off because the swipe flags
 * are 0. Grid layouts allow dragging in four directions and other layouts only up and down. While
 * an item is held, its background is saved and replaced with light gray. clearView puts the saved
 * background back when the gesture ends.
 */
package com.luck.picture.lib.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureItemTouchHelper extends ItemTouchHelper.Callback {
    private RecyclerView.Adapter myAdapter;
    private List<LocalMedia> list;
    private Drawable originalBackground;

    public PictureItemTouchHelper(RecyclerView.Adapter myAdapter, List<LocalMedia> list) {
        this.myAdapter = myAdapter;
        // A null list becomes an empty one, so the swaps in onMove never run on a null reference.
        this.list = list==null?new ArrayList<>():list;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Puts back the background that onSelectedChanged saved, so the gray drag highlight does
        // not stay on the recycled item view.
        viewHolder.itemView.setBackground(originalBackground);
    }

    /**
     * 拖动和滑动可用
     * ItemTouchHelper.UP 上
     * ItemTouchHelper.DOWN 下
     * ItemTouchHelper.LEFT 左
     * ItemTouchHelper.RIGHT 右
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0 in both branches, so only drag directions differ. A grid can move
        // items sideways as well as vertically.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    }

    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Adjacent swaps move one element and shift the rest by one place. For example, from 1 to
        // 4 swaps (1,2), (2,3) and (3,4), so the item at 1 ends at 4 and items 2 to 4 each move up
        // one index.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        // Reports one move rather than a full refresh, which lets RecyclerView animate the drag.
        myAdapter.notifyItemMoved(fromPosition, toPosition);

        // Returning true tells ItemTouchHelper the move was accepted, so dragging continues from
        // the new position.
        return true;
    }

    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // The background is saved before it is overwritten. A later selection saves again, so
            // clearView always restores the most recent original.
            originalBackground = viewHolder.itemView.getBackground();
            viewHolder.itemView.setBackground(new ColorDrawable(Color.LTGRAY));
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 是否支持拖动，一般不需要重写该方法，除非只支持某些区域的拖动
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
}
