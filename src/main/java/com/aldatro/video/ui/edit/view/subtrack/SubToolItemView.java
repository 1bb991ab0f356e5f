/*
 * Base class for timeline items. It builds a row of a left gap, a subclass-provided center view
 * and a trailing filler, and exposes startTime and endTime for the item's span. Subclasses
 * implement getCenterView, which the constructor calls, and refresh, which sets the span and calls
 * setLeftSpaceWidth and setCenterWidth to place the center view.
 */
package com.aldatro.video.ui.edit.view.subtrack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.utils.MediaFileUtils;

public abstract class SubToolItemView<T> extends RelativeLayout {
    public long startTime;
    public long endTime;

    private View leftSpace;
    private View trailingSpace;
    private View centerView;
    private int itemHeight;
    protected T tagObject;

    /**
     * The tag object is stored before init so getCenterView can read it; subclass fields are not
     * yet initialised at that point.
     */
    public SubToolItemView(Context context, T o) {
        super(context);
        this.tagObject = o;
        init();
    }

    private void init() {
        // Every row is 28 dp high, and the spacers added before and after the center row are each
        // half the screen width.
        itemHeight = DensityUtils.dp2px(getContext(), 28);
        setClipChildren(false);
        int halfScreenWidth = MediaFileUtils.getScreenWidth(getContext()) / 2;
        LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(halfScreenWidth, itemHeight);
        addView(new View(getContext()), leftLayoutParams);
        addCenterRow();
        LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(halfScreenWidth, itemHeight);
        addView(new View(getContext()), rightLayoutParams);
    }

    private void addCenterRow() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setClipChildren(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        leftSpace = new View(getContext());
        linearLayout.addView(leftSpace, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        // Subclass hook invoked during construction; a null result leaves the row with only the
        // gap and the filler.
        centerView = getCenterView();
        if (centerView != null) {
            linearLayout.addView(centerView, layoutParams);
        }
        // Zero width with weight 1 lets the trailing spacer take whatever space the left gap and
        // the center view leave.
        layoutParams = new LinearLayout.LayoutParams(0, itemHeight);
        trailingSpace = new View(getContext());
        layoutParams.weight = 1;
        linearLayout.addView(trailingSpace, layoutParams);
        addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
    }

    public T getTagObject() {
        return tagObject;
    }

    public void setCenterWidth(int width) {
        if (centerView != null) {
            ViewGroup.LayoutParams layoutParams = centerView.getLayoutParams();
            // Negative widths become 0; nothing happens until a center view exists.
            layoutParams.width = Math.max(width, 0);
            centerView.setLayoutParams(layoutParams);
        }
    }

    public void setLeftSpaceWidth(int width) {
        if (leftSpace != null) {
            ViewGroup.LayoutParams layoutParams = leftSpace.getLayoutParams();
            // Clamping to 0 means an item that starts before zero gets no left gap.
            layoutParams.width = Math.max(width, 0);
            leftSpace.setLayoutParams(layoutParams);
        }
    }

    public void setTagObject(T tagObject) {
        this.tagObject = tagObject;
    }

    public abstract void refresh();

    public abstract View getCenterView();
}
