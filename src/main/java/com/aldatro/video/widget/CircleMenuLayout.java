package com.aldatro.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Round menu: the items (icon over text) stand evenly on a circle, the first starting at the
 * top and going clockwise. A child declared in the layout, if any, sits in the middle and is the
 * centre button. The layout is square, its side the smaller of the two given.
 */
public class CircleMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    /** Item side as a fraction of the layout side. */
    static final float ITEM_FRACTION = 0.25f;
    private View centerView;
    private int itemCount;
    private OnMenuItemClickListener listener;

    public CircleMenuLayout(Context context) {
        this(context, null);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            centerView = getChildAt(0);
            centerView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.itemCenterClick(v);
                }
            });
        }
    }

    /** Replaces the items; icons and texts pair up by index, the shorter array decides the count. */
    public void setMenuItemIconsAndTexts(int[] icons, String[] texts) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != centerView) {
                removeViewAt(i);
            }
        }
        itemCount = Math.min(icons.length, texts.length);
        for (int i = 0; i < itemCount; i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(icons[i]);
            item.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
            TextView text = new TextView(getContext());
            text.setText(texts[i]);
            text.setGravity(Gravity.CENTER);
            item.addView(text);
            final int pos = i;
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.itemClick(v, pos);
                }
            });
            addView(item);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (side == 0) {
            side = Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
        int itemSpec = MeasureSpec.makeMeasureSpec((int) (side * ITEM_FRACTION), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(itemSpec, itemSpec);
        }
        setMeasuredDimension(side, side);
    }

    /** Centre of item index out of count on a circle of radius r around (c, c), clockwise from the top. */
    static float[] itemCenter(int index, int count, float c, float r) {
        double angle = -Math.PI / 2 + 2 * Math.PI * index / count;
        return new float[]{(float) (c + r * Math.cos(angle)), (float) (c + r * Math.sin(angle))};
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int side = getMeasuredWidth();
        float c = side / 2f;
        float radius = c - side * ITEM_FRACTION / 2f;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float[] center = child == centerView ? new float[]{c, c} : itemCenter(index++, itemCount, c, radius);
            int hw = child.getMeasuredWidth() / 2, hh = child.getMeasuredHeight() / 2;
            child.layout((int) center[0] - hw, (int) center[1] - hh, (int) center[0] + hw, (int) center[1] + hh);
        }
    }
}
