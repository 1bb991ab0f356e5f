/*
 * ImageView that, once a drawable is set, takes the full width offered and a height matching the
 * drawable's aspect ratio, and measures normally when there is no drawable.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.base.basetoolutilsmodule.log.LogUtils;

public class ResizableImageView extends ImageView {

    private static final String TAG = ResizableImageView.class.getSimpleName();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        try {
            if (d != null) {
                // Height follows the drawable's aspect ratio at the measured width
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                // Rounded up; for example, width 300 with a 200×100 drawable gives ceil(300 × 100
                // / 200) = 150.
                int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } catch (Exception e) {
            // An exception during measuring is logged rather than thrown.
            LogUtils.exception(TAG, e);
        }
    }

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
