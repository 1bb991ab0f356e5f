package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Image view masked by a full rectangle (the image shows whole).
 */
public class RectangleImageView extends BaseImageView {

    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A w by h mask that is opaque everywhere. */
    public static Bitmap createRectangle(int w, int h) {
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(output).drawColor(Color.BLACK);
        return output;
    }

    @Override
    public Bitmap getBitmap() {
        return createRectangle(getWidth(), getHeight());
    }
}
