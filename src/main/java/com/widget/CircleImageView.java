/*
 * Masks its image to an oval that fills the view. It gives BaseImageView a black ellipse on a
 * transparent bitmap as the mask. The static builder is also used by CustomShapeImageView.
 */
package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleImageView extends BaseImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the oval's alpha matters under DST_IN; the black colour is incidental. For w=100 and
     * h=50 the result is a 100x50 ellipse, not a circle.
     */
    public static Bitmap createCircle(int w, int h) {
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        RectF rectF = new RectF(0f, 0f, w, h);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.BLACK);
        canvas.drawOval(rectF, paint);

        return output;
    }

    @Override
    public Bitmap getBitmap() {
        return createCircle(getWidth(), getHeight());
    }
}
