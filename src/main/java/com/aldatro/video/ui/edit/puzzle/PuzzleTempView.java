/*
 * Draws the outlines of a puzzle template. Rectangles in a 9 x 9 array are given as fractions of
 * the view's size; toRectF turns them into pixels and onDraw strokes them, skipping cells with
 * zero area. The array comes from PuzzleLayouts at construction, and setRects replaces it;
 * setColor changes the stroke color.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.template.model.Rect;

public class PuzzleTempView extends View {
    private float borderGap = 0;
    private Paint paint;
    private Rect[][] rects;

    public PuzzleTempView(Context context) {
        super(context);
        rects = PuzzleLayouts.getInstance().createEmptyGrid();
        initPaint();
    }

    public PuzzleTempView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rects = PuzzleLayouts.getInstance().createEmptyGrid();
        initPaint();
    }

    public PuzzleTempView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rects = PuzzleLayouts.getInstance().createEmptyGrid();
        initPaint();
    }

    private RectF toRectF(Rect rect, int i, int j) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        RectF rectF = new RectF();
        // Fractions are scaled by the measured size and truncated, e.g. x = 0.333 on a 1000 px
        // wide view gives 333.
        rectF.left = (int) (rect.x * width);
        rectF.top = (int) (rect.y * height);
        rectF.right = (int) (rect.width * width) + rectF.left;
        rectF.bottom = (int) (rect.height * height) + rectF.top;

        // A stroke is centered on its path, so cells touching the view's edge (starting within 0.1
        // or ending past 0.9) are pulled in by half the stroke width to keep the outer line
        // unclipped.
        if (rect.x <= 0.1) {
            rectF.left = rectF.left + borderGap / 2f;
        }
        if (rect.y <= 0.1) {
            rectF.top = rectF.top + borderGap / 2f;
        }
        if (rect.x + rect.width > 0.9) {
            rectF.right = rectF.right - borderGap / 2f;
        }
        if (rect.y + rect.height > 0.9) {
            rectF.bottom = rectF.bottom - borderGap / 2f;
        }
        return rectF;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        borderGap = DensityUtils.dp2px(getContext(), 1.5f);
        paint.setStrokeWidth(borderGap);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                Rect srcRect = rects[i][j];
                // A cell with zero width or height draws nothing.
                if (srcRect.width * srcRect.height == 0) {
                    continue;
                }
                RectF cachedRect = toRectF(srcRect, i, j);
                canvas.drawRect(cachedRect, paint);
            }
        }
    }

    public void setColor(@ColorInt int colorInt) {
        paint.setColor(colorInt);
        postInvalidate();
    }

    /**
     * The array is kept by reference, not copied, and must supply all 9 x 9 entries that onDraw
     * reads.
     */
    public void setRects(Rect[][] rects) {
        this.rects = rects;
        postInvalidate();
    }
}
