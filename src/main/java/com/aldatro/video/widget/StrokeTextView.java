package com.aldatro.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatro.video.utils.FeatureUtils;

/**
 * Draws an outline behind the TextView's own text when strokeColor is set. super.onDraw runs last,
 * so the normal fill sits on top.
 */
public class StrokeTextView extends TextView {

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextPaint strokePaint;
    private String strokeColor;

    public String getStrokeColor() {
        return strokeColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(strokeColor)) {
            TextPaint textPaint;
            // The stroke paint is created once and reused. Its size, flags, alpha and typeface are
            // re-copied on every draw, so it follows changes to the TextView's paint.
            if (null == strokePaint) {
                strokePaint = new TextPaint();
            }
            textPaint = strokePaint;
            TextPaint paint = getPaint();
            textPaint.setTextSize(paint.getTextSize());
            textPaint.setFlags(paint.getFlags());
            textPaint.setAlpha(paint.getAlpha());

            textPaint.setStyle(Paint.Style.STROKE);
            // parseColor throws IllegalArgumentException on an unparseable strokeColor.
            textPaint.setColor(Color.parseColor(strokeColor));

            //描边宽度
            textPaint.setStrokeWidth(10);
            textPaint.setTypeface(getPaint().getTypeface());

            // 文本
            String tvText = getText().toString();

            // 文本长度
            float textLength = textPaint.measureText(tvText);

            // 计算Baseline绘制的Y坐标
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float baseLineY1 = (fontMetrics.bottom - fontMetrics.top) / 2f;


            Rect bounds = new Rect();
            textPaint.getTextBounds(tvText, 0, tvText.length(), bounds);
            // Example: height 100, font bottom-top 50 (half is 25), glyph bounds height 30 (half
            // is 15) and stroke width 10 give a baseline of 50+(25-15+10) = 70.
            float baseLineY = getHeight() / 2f + (baseLineY1 - bounds.height() / 2f + textPaint.getStrokeWidth());
            // 计算X坐标
            float baseLineX = getWidth() / 2f - textLength / 2f;

            if (FeatureUtils.shouldDrawTextAsPath(getContext())) {
                Path path = new Path();
                textPaint.getTextPath(tvText, 0, tvText.length(), baseLineX, baseLineY, path);
                canvas.drawPath(path, textPaint);
            } else {
                canvas.drawText(tvText, baseLineX, baseLineY, textPaint);
            }
        }

        //绘制字体
        super.onDraw(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }


    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }
}
