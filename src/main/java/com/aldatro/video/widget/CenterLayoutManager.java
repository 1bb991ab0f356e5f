/*
 * Makes a linear RecyclerView layout smooth-scroll a target item to the centre of the list instead
 * of to its nearest edge. smoothScrollToPosition builds a CenterSmoothScroller for the position
 * and starts it. The scroller replaces the distance calculation with a centre-to-centre offset and
 * uses a slower per-pixel speed.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;

public class CenterLayoutManager extends LinearLayoutManager {
    private static final String TAG = "CenterLayoutManager";
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // 创建一个平滑滚动器
        try {
            // Failures while creating or starting the scroller are logged instead of thrown, so
            // the call can end without scrolling.
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * 使用平滑滚动
     *  手动设置滚动速度。
     */
    private static class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Ignores snapPreference and returns the gap between the two centres. For a box of 0..1000
         * and a view at 700..900, this gives 500 - 800 = -300, moving the view back by 300 px so
         * it sits centred.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // 计算视图中心与RecyclerView中心的差值
            int viewCenter = viewStart + (viewEnd - viewStart) / 2;
            int boxCenter = boxStart + (boxEnd - boxStart) / 2;

            return boxCenter - viewCenter;
        }
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Returns milliseconds per pixel, as 100 ms per inch. At 440 dpi that is about 0.227
            // ms per pixel, so 1000 px takes roughly 227 ms, four times slower than the library's
            // default of 25 ms per inch.
            return 100f / displayMetrics.densityDpi; // 自定义滚动速度
        }
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
