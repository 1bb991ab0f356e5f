package com.aldatro.video.ui.img.idphoto;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

/**
 * A background of an ID photo: one colour, or a top-to-bottom gradient of two.
 */
public final class PhotoColor {
    public static final PhotoColor WHITE = new PhotoColor(0xFFFFFFFF, 0xFFFFFFFF);
    public static final PhotoColor BLUE = new PhotoColor(0xFF438EDB, 0xFF438EDB);
    public static final PhotoColor RED = new PhotoColor(0xFFFF0000, 0xFFFF0000);
    public static final PhotoColor GRADIENT_BLUE = new PhotoColor(0xFF1A5BA8, 0xFF9EC7F0);

    public final int top;
    public final int bottom;

    PhotoColor(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public void drawBackground(Canvas canvas, float width, float height, Paint paint) {
        paint.setShader(top == bottom ? null : new LinearGradient(0, 0, 0, height, top, bottom, Shader.TileMode.CLAMP));
        paint.setColor(top);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
    }

    /** A negative radius gives a circle; a positive stroke outlines it in grey, so white stays visible. */
    public GradientDrawable createDrawable(float radius, int stroke) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom});
        if (radius < 0) {
            drawable.setShape(GradientDrawable.OVAL);
        } else {
            drawable.setCornerRadius(radius);
        }
        if (stroke > 0) {
            drawable.setStroke(stroke, 0xFFDDDDDD);
        }
        return drawable;
    }
}
