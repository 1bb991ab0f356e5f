/*
 * Draws a filled white circle and keeps a time value and a horizontal position, both given at
 * construction, for its owner to read back.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class TempoPointView extends View {

    private Path path;
    private Paint paint;
    private int color = Color.WHITE;
    private float centerX;
    private RectF bounds;
    private double time;

    public TempoPointView(Context context, double time, float x) {
        super(context);

        this.time = time;
        centerX = x;

        initPaint();
    }

    private void initPaint() {
        path = new Path();
        bounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getCenterX() {
        return centerX;
    }

    public double getTime() {
        return time;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Recreates the drawing objects if any of them is missing before they are used below.
        if(path == null || bounds == null || paint == null){
            initPaint();
        }
        path.reset();
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The radius is half the width, centred in the view. In a 20x10 view the circle is 20px
        // across, so its top and bottom are clipped.
        path.addCircle(bounds.width() / 2f, bounds.height() / 2f, bounds.width() / 2f, Path.Direction.CW);

        canvas.drawPath(path, paint);
    }

    /**
     * Updates only the stored time; the drawing does not depend on it.
     */
    public void setTime(double time) {
        this.time = time;
    }
}
