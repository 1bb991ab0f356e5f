/*
 * Draws a grid of cols columns and rows rows of lines across the whole view. The colour and stroke
 * width come from XML attributes, with defaults of 1 column, 2 rows, white and 5. The attributes
 * are read before the paint is built, so the paint picks up their values once, at construction.
 */
package com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.base.uimondule.R;

public class CustomCellView extends View {
    // 列数
    private int cols = 1;
    // 横数
    private int rows = 2;
    // 颜色
    private int lineColor = Color.WHITE;
    // 线高
    private float lineHeight = 5f;

    private Paint paint;

    private Context context;

    public CustomCellView(Context context) {
        super(context);
        this.context = context;
        // This constructor skips readAttributes and keeps the field defaults.
        initPaint();
    }


    public CustomCellView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initPaint();
    }

    public CustomCellView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initPaint();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            // If reading fails, the stack trace is printed and values already read are kept. The
            // finally block recycles the TypedArray in every case where one was obtained.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCellView);
            cols = typedArray.getInteger(R.styleable.CustomCellView_cols, 1);
            rows = typedArray.getInteger(R.styleable.CustomCellView_rows, 2);
            lineColor = typedArray.getColor(R.styleable.CustomCellView_lineColor, Color.WHITE);
            // getDimension converts units such as dp to pixels, while the fallback 5 is taken as
            // pixels.
            lineHeight = typedArray.getDimension(R.styleable.CustomCellView_lineHeight, 5);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * Must run after readAttributes, since lineColor and lineHeight are copied into the paint only
     * here.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Each cell is width/cols wide and height/rows high. For width 300 and cols 3, the
        // interior vertical lines fall at x=100 and x=200.
        float uw = (float) width / cols;
        float uh = (float) height / rows;
        // There are cols+1 vertical lines. The first and last are moved inward by half the stroke
        // so the whole line stays inside the view; with lineHeight 5 and width 300 they sit at
        // x=2.5 and x=297.5.
        for (int i = 0; i < cols + 1; i++) {
            if (i == 0) {
                canvas.drawLine(lineHeight / 2, 0, lineHeight / 2, height, paint);
            } else if (i == cols) {
                canvas.drawLine(width - lineHeight / 2, 0, width - lineHeight / 2, height, paint);
            } else {
                canvas.drawLine(i * uw, 0, i * uw, height, paint);
            }
        }
        // The same rule applies to the rows+1 horizontal lines, with the edge lines moved inward
        // by half the stroke.
        for (int i = 0; i < rows + 1; i++) {
            if (i == 0) {
                canvas.drawLine(0, lineHeight / 2, width, lineHeight / 2, paint);
            } else if (i == rows) {
                canvas.drawLine(0, height - lineHeight / 2, width, height - lineHeight / 2, paint);
            } else {
                canvas.drawLine(0, i * uh, width, i * uh, paint);
            }
        }
    }
}
