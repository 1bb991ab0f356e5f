package com.aldatro.video.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal layout manager that loops: after the last item comes the first again, both ways, so
 * the list scrolls without end (the VIP preview strip scrolls itself this way). Items are laid
 * out left to right at their measured widths, full height.
 */
public class LooperLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        int left = 0;
        for (int position = 0; left < getWidth() && position < Math.max(getItemCount(), 1) * 2; position++) {
            left += addAt(recycler, position % getItemCount(), left, false);
        }
    }

    /** Adds the item for position with its left (or, when before is set, its right) edge at x; returns its width. */
    private int addAt(RecyclerView.Recycler recycler, int position, int x, boolean before) {
        View view = recycler.getViewForPosition(position);
        if (before) {
            addView(view, 0);
        } else {
            addView(view);
        }
        measureChildWithMargins(view, 0, 0);
        int width = getDecoratedMeasuredWidth(view);
        int height = getDecoratedMeasuredHeight(view);
        int left = before ? x - width : x;
        layoutDecorated(view, left, 0, left + width, height);
        return width;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        fill(dx, recycler);
        offsetChildrenHorizontal(-dx);
        recycleOutside(recycler);
        return dx;
    }

    /** Adds items on the side the content moves away from until the gap dx opens is covered. */
    private void fill(int dx, RecyclerView.Recycler recycler) {
        int count = getItemCount();
        if (dx > 0) {
            View last = getChildAt(getChildCount() - 1);
            int right = getDecoratedRight(last);
            int position = getPosition(last);
            while (right - dx < getWidth()) {
                position = (position + 1) % count;
                right += addAt(recycler, position, right, false);
            }
        } else {
            View first = getChildAt(0);
            int left = getDecoratedLeft(first);
            int position = getPosition(first);
            while (left - dx > 0) {
                position = (position - 1 + count) % count;
                left -= addAt(recycler, position, left, true);
            }
        }
    }

    private void recycleOutside(RecyclerView.Recycler recycler) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (getDecoratedRight(child) <= 0 || getDecoratedLeft(child) >= getWidth()) {
                removeAndRecycleView(child, recycler);
            }
        }
    }
}
