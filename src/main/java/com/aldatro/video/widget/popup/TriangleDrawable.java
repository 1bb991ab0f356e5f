/*
 * Paints a solid, anti-aliased triangle that fills the drawable's bounds and points in one of four
 * directions. The direction code and colour are fixed at construction, and the outline is rebuilt
 * from the current bounds on every draw.
 */
package com.aldatro.video.widget.popup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 三角形图形
 */

public class TriangleDrawable extends Drawable {
    private int direction;
    /**
     * The white initial value is always replaced, since the one constructor assigns color.
     */
    private int color = Color.WHITE;

    public TriangleDrawable(int direction, int color) {
        this.direction = direction;
        this.color = color;
    }

    // direction: 12 points up, 13 down, 14 left, anything else right
    private Path buildPath() {
        // Only right and bottom are read, so the corners are placed as if the bounds start at 0,0.
        // The apex sits at the midpoint, which uses integer division, e.g. right 15 gives x 7.
        final Rect rect = getBounds();
        Path path = new Path();
        if (direction == 12) {
            path.moveTo(rect.right / 2, 0);
            path.lineTo(0, rect.bottom);
            path.lineTo(rect.right, rect.bottom);
            path.close();
        } else if (direction == 13) {
            path.moveTo(rect.right / 2, rect.bottom);
            path.lineTo(0, 0);
            path.lineTo(rect.right, 0);
            path.close();
        } else if (direction == 14) {
            path.moveTo(0, rect.bottom / 2);
            path.lineTo(rect.right, 0);
            path.lineTo(rect.right, rect.bottom);
            path.close();
        } else {
            path.moveTo(rect.right, rect.bottom / 2);
            path.lineTo(0, 0);
            path.lineTo(0, rect.bottom);
            path.close();
        }
        return path;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Paint and path are created on each call, so a change of bounds takes effect on the next
        // draw.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(buildPath(), paint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
