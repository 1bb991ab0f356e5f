/*
 * Draws one stroked ring previewing an outline style. configure stores a style code and three
 * colors, then requests a redraw; onDraw sizes the ring from the view's smaller side and picks a
 * shader for the shared paint by style. A null style draws nothing.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class OutlineStylePreviewView extends View {
    /**
     * The first color is repeated at the end so the sweep closes without a seam at its start
     * angle.
     */
    private static final int[] GRADIENT_COLORS = new int[] {
        0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
        0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF,
        0xFFFF0000
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null leaves the view blank.
     */
    private Integer style;
    private int strokeColor = Color.WHITE;
    private int gradientColor = Color.CYAN;
    private int endColor = Color.MAGENTA;

    public OutlineStylePreviewView(Context context) {
        this(context, null);
    }

    public OutlineStylePreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void configure(Integer style, int strokeColor, int gradientColor, int endColor) {
        this.style = style;
        this.strokeColor = strokeColor;
        this.gradientColor = gradientColor;
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Before layout the size can be zero, so nothing is drawn.
        if (width <= 0f || height <= 0f) {
            return;
        }

        float centerX = width / 2f;
        float centerY = height / 2f;
        // Example: a 100x60 view gives stroke 7.8 and radius 30 - 7.8 = 22.2, so the outer edge
        // (22.2 + 3.9) stays inside the view.
        float strokeWidth = Math.min(width, height) * 0.13f;
        float radius = Math.min(width, height) / 2f - strokeWidth;
        paint.setStrokeWidth(strokeWidth);

        if (style == null) {
            return;
        }

        switch (style) {
            case 1:
                // Runs from the top of the circle to its bottom, holding the end colors beyond
                // them.
                paint.setShader(new LinearGradient(
                    centerX,
                    centerY - radius,
                    centerX,
                    centerY + radius,
                    strokeColor,
                    gradientColor,
                    Shader.TileMode.CLAMP
                ));
                break;
            case 2:
            case 3:
                paint.setShader(new SweepGradient(centerX, centerY, GRADIENT_COLORS, null));
                break;
            case 4:
                // Ends with strokeColor again so the sweep has no seam.
                paint.setShader(new SweepGradient(centerX, centerY, new int[] {
                    strokeColor,
                    gradientColor,
                    endColor,
                    strokeColor
                }, null));
                break;
            default:
                // The paint is reused across draws, so an earlier shader must be cleared or it
                // would override the plain color.
                paint.setShader(null);
                paint.setColor(strokeColor);
                break;
        }
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
