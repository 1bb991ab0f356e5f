/*
 * Text view that draws its own text as one line centred both ways, shrinking it from 50 dp so it
 * fits the width. onSizeChanged caches the view size, then each onDraw reads the current text,
 * getRightSize picks a size, and drawCenteredText paints it.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {
    /**
     * Largest text size, in dp, before any shrinking.
     */
    private int maxTextSize = 50;
    private Context context;
    private String text = "";
    private Paint paint;
    private int viewWidth;
    private int viewHeight;

    public CustomTextView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        // The colour is read once at construction, so later setTextColor calls don't reach this
        // paint.
        paint.setColor(getCurrentTextColor());
    }

    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, for example 50 dp at density 2.75 gives 137.5 + 0.5, which
        // is 138.
        return (int) (dp * density + 0.5f);
    }

    private void drawCenteredText(Canvas canvas) {
        float fontSize = getRightSize();
        paint.setTextSize(dpToPx(fontSize));
        float textWidth = paint.measureText(text);
        int startX = (int)(viewWidth / 2 - textWidth / 2);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs' vertical middle meets the view's middle.
        int startY = (int) (viewHeight / 2 - (paint.descent() + paint.ascent()) / 2);
        canvas.drawText(text, startX, startY, paint);
    }

    private float getRightSize() {
        float fontSize = maxTextSize;
        paint.setTextSize(dpToPx(fontSize));
        paint.setTextAlign(Paint.Align.LEFT);
        float textWidth =  paint.measureText(text);
        if (textWidth < viewWidth) {
            fontSize = maxTextSize;
        } else {//如果文字宽度大于View的宽度  则需要将文字大小进行调整
            // Scales linearly with the overflow, for example text measuring 600 px at 50 dp in a
            // 300 px wide view gets 25 dp.
            fontSize = maxTextSize * viewWidth / textWidth;
        }
        return fontSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        text = getText().toString();
        drawCenteredText(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
