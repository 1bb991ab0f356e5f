/*
 * Draws one white pill-shaped rounded rectangle, with a corner radius of half the view height. The
 * location value places it: 0 centred, 1 against the right edge, 2 against the left edge, widened
 * by rectWidth. setRectWidth redraws at once, so changing it over time stretches the pill.
 * setLocation does not invalidate, so a new location shows only on the next draw.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class GXPagerItemView extends View {
    private static final String TAG = GXPagerItemView.class.getSimpleName();
    private int location = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private float rectWidth;

    public GXPagerItemView(Context context) {
        super(context);
        paint.setColor(0xffffffff);
    }

    public GXPagerItemView(Context context, int location) {
        this(context);
        this.location = location;
    }

    /**
     * The XML constructor leaves location at 0, the centred layout.
     */
    public GXPagerItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public float getRectWidth() {
        return rectWidth;
    }

    public void setRectWidth(float rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any other location leaves rect at its previous values, which start as all zero.
        switch (location) {
            case 0:
                // The halves use integer division. For width 101, height 20 and rectWidth 0, the
                // pill spans 40 to 60; a centred pill grows by rectWidth on each side.
                rect.left = getWidth() / 2 - getHeight() / 2 - rectWidth;
                rect.right = getHeight() / 2 + getWidth() / 2 + rectWidth;
                rect.top = 0;
                rect.bottom = getHeight();
                break;
            case 1:
                // The right edge is pinned to the view edge, so extra width grows leftward only.
                rect.left = getWidth() - getHeight() - rectWidth;
                rect.right = getWidth();
                rect.top = 0;
                rect.bottom = getHeight();
                break;
            case 2:
                rect.left = 0;
                // The left edge is pinned at 0, so extra width grows rightward from a height-wide
                // circle.
                rect.right = getHeight() + rectWidth;
                rect.top = 0;
                rect.bottom = getHeight();
                break;
        }

        // Both corner radii are half the height, which makes the short ends fully round.
        canvas.drawRoundRect(rect, getHeight() / 2, getHeight() / 2, paint);
    }
}
