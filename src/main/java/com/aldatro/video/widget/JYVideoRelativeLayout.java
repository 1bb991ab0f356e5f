/*
 * A RelativeLayout that keeps four inset values of its own, set through the setters, and subtracts
 * them from its current width and height to report the inner size.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.RelativeLayout;

public class JYVideoRelativeLayout extends RelativeLayout {

    public void setViewSize(Size size) {

    }

    /**
     * These insets are separate from the View's own padding, so they change only the sizes
     * reported below, not where children are placed, and setting them triggers no layout.
     */
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;

    public JYVideoRelativeLayout(Context context) {
        super(context);
    }

    public JYVideoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JYVideoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getViewHeight() {
        return getHeight() - paddingBottom - paddingTop;
    }

    public int getViewWidth() {
        return getWidth() - paddingLeft - paddingRight;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

}
