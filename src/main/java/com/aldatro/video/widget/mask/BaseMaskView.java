/*
 * Base for mask overlays holding a size and padding that subclasses set. Its measuring lets the
 * overlay grow past a parent that is too short to hold it.
 */
package com.aldatro.video.widget.mask;

import android.content.Context;
import android.graphics.PointF;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class BaseMaskView extends FrameLayout {
    protected PointF size;
    protected int padding;
    public BaseMaskView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The parent must fit size.y plus padding above and below: size.y 300 with padding 30
        // needs at least 360 px.
        if (size != null && parentHeight >= size.y + (padding * 2)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(widthSpec, widthSpec);
    }
}
