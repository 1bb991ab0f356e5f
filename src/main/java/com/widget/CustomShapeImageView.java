/*
 * Chooses its mask shape at run time from the shape attribute. 1 is a circle (the default), 2 a
 * rectangle and 3 an SVG raw resource, each built by the static builder of the matching view
 * class. Any other shape value makes getBitmap return null.
 */
package com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.base.uimondule.R;

public class CustomShapeImageView extends BaseImageView {
    private int shape = 1; // 默认为 圆形
    private int svgRawResource;

    public CustomShapeImageView(Context context) {
        // Without attributes, the circle default and a zero SVG resource are kept.
        super(context);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                .CustomShapeImageView);
        shape = typedArray.getInt(R.styleable.CustomShapeImageView_shape, 1);
        // 0 means no resource was given; the id is used only when shape is 3.
        svgRawResource = typedArray.getResourceId(R.styleable.CustomShapeImageView_svg_raw_resource, 0);
        typedArray.recycle();
    }

    /** The mask: shape as the shape attribute (3 with an SVG raw resource), redrawn at once. */
    public void setShape(int shape, int svgRawResource) {
        this.shape = shape;
        this.svgRawResource = svgRawResource;
        // invalidate() also discards BaseImageView's cached mask and result, so the new shape is
        // built on the next draw.
        invalidate();
    }

    @Override
    public Bitmap getBitmap() {
        switch (shape) {
            case 1:
                return CircleImageView.createCircle(getWidth(), getHeight());
            case 2:
                return RectangleImageView.createRectangle(getWidth(), getHeight());
            case 3:
                return SvgImageView.createSvg(context, getWidth(), getHeight(), svgRawResource);
            default:
                return null;
        }
    }
}
