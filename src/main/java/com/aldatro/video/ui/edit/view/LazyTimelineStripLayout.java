/*
 * Lays out children in one horizontal row, taking each child's width from its layout-params width
 * rather than from measuring it. onMeasure gives each child that fixed width and the strip's inner
 * height, then sizes the strip to the summed widths unless its width is exact. onLayout adds up
 * the same widths again and places children left to right, shifting the row to the end edge for
 * right or end gravity when the row fits. GONE children are neither measured nor placed, but they
 * still take up their width and margins.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LazyTimelineStripLayout extends LinearLayout {
    public LazyTimelineStripLayout(Context context) {
        super(context);
    }

    /**
     * Only the horizontal gravity bits are compared, so a value such as RIGHT combined with
     * CENTER_VERTICAL still counts as end gravity.
     */
    private boolean isEndGravity() {
        int start = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        return start == Gravity.RIGHT || start == Gravity.END;
    }

    /**
     * Plain LayoutParams carry no margins, so they add nothing to the row width.
     */
    private static int horizontalMargins(ViewGroup.LayoutParams lp) {
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) lp;
            return mlp.leftMargin + mlp.rightMargin;
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int paddingH = getPaddingTop() + getPaddingBottom();
        // Children get the full inner height, exactly when the parent's height is exact or
        // at-most, and unspecified only when the parent's is; padding larger than the height
        // clamps to zero.
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, heightSize - paddingH),
                heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        int sumWidth = getPaddingLeft() + getPaddingRight();
        int maxChildHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Child widths come straight from the layout params, not from measuring
            final int w = Math.max(0, lp.width);
            // Negative widths such as MATCH_PARENT or WRAP_CONTENT become zero, and GONE children
            // still add their width here, matching how onLayout advances x.
            sumWidth += horizontalMargins(lp) + w;
            if (child.getVisibility() != GONE) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        childHeightSpec);
                maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            }
        }
        final int finalWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Any width mode other than exact, at-most included, reports the summed row width plus
        // horizontal padding.
        if (widthMode == MeasureSpec.EXACTLY) {
            finalWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            finalWidth = sumWidth;
        }
        final int finalHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            finalHeight = heightSize;
        } else {
            // With no visible children this is the vertical padding alone.
            finalHeight = maxChildHeight + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int width = r - l;
        int contentW = 0;
        for (int i = 0; i < count; i++) {
            ViewGroup.LayoutParams lp = getChildAt(i).getLayoutParams();
            contentW += Math.max(0, lp.width) + horizontalMargins(lp);
        }
        final int usableW = width - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        // Example: width 300 with 10 padding on each side and contentW 200 gives usableW 280, so x
        // starts at 10 + 80 = 90; a row as wide as usableW or wider stays at the left padding.
        if (isEndGravity() && contentW < usableW) {
            x += usableW - contentW;
        }
        final int y = getPaddingTop();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int ml = 0;
            int mr = 0;
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams mlp = (MarginLayoutParams) lp;
                ml = mlp.leftMargin;
                mr = mlp.rightMargin;
            }
            x += ml;
            final int w = Math.max(0, lp.width);
            if (child.getVisibility() != GONE) {
                // Every child is placed at the top padding, so vertical gravity has no effect
                // here.
                child.layout(x, y, x + w, y + child.getMeasuredHeight());
            }
            // x advances for GONE children too, leaving a gap as wide as their width plus margins.
            x += w + mr;
        }
    }

    public LazyTimelineStripLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyTimelineStripLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
