package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Page dots for a ViewPager: one pill per page; the current page's pill is stretched, and the
 * stretch slides to the next pill as the pager is swiped.
 */
public class GXViewPagerIndicator extends LinearLayout {
    private final List<GXPagerItemView> items = new ArrayList<>();
    private final float dotSize;
    private final float maxStretch;
    private ViewPager pager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            for (int i = 0; i < items.size(); i++) {
                float stretch = i == position ? 1 - positionOffset : i == position + 1 ? positionOffset : 0;
                items.get(i).setRectWidth(maxStretch * stretch);
            }
        }
    };

    public GXViewPagerIndicator(Context context) {
        this(context, null);
    }

    public GXViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotSize = 5 * density;
        maxStretch = 5 * density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows one dot per page of the pager's current adapter and follows its scrolling. */
    public void setUpWidthViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        removeAllViews();
        items.clear();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            GXPagerItemView item = new GXPagerItemView(getContext(), 0);
            LayoutParams params = new LayoutParams((int) (dotSize + 2 * maxStretch), (int) dotSize);
            item.setLayoutParams(params);
            items.add(item);
            addView(item);
        }
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
        viewPager.addOnPageChangeListener(pageListener);
        pageListener.onPageScrolled(viewPager.getCurrentItem(), 0f, 0);
    }
}
