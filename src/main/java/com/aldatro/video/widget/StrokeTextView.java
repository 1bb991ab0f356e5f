/*
 * Extends TextView so that, when a stroke colour string is set, each laid-out line is first
 * outlined with a 10px stroke, and then the TextView draws its normal fill on top. The stroke
 * paint is created once and reused. On every draw it copies size, flags, alpha and typeface from
 * the TextView's own paint, so the outline matches the fill glyphs. Lines are placed from the
 * TextView's Layout, with the same padding and vertical-gravity offset the TextView applies.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatro.video.utils.FeatureUtils;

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

    /**
     * Created on the first stroked draw and kept for later draws.
     */
    private TextPaint strokePaint;
    private String strokeColor;

    public String getStrokeColor() {
        return strokeColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null or empty colour skips the outline, so only the normal text is drawn.
        if (!TextUtils.isEmpty(strokeColor)) {
            TextPaint textPaint;
            if (null == strokePaint) {
                strokePaint = new TextPaint();
            }
            textPaint = strokePaint;
            TextPaint paint = getPaint();
            textPaint.setTextSize(paint.getTextSize());
            textPaint.setFlags(paint.getFlags());
            textPaint.setAlpha(paint.getAlpha());

            textPaint.setStyle(Paint.Style.STROKE);
            // Parsed on every draw; a malformed colour string makes Color.parseColor throw.
            textPaint.setColor(Color.parseColor(strokeColor));

            //描边宽度
            textPaint.setStrokeWidth(10);
            textPaint.setTypeface(getPaint().getTypeface());

            // Position each line as the TextView's layout does, so the outline matches the fill.
            Layout layout = getLayout();
            // The Layout is null until the TextView has been measured, so no outline is drawn in
            // that pass.
            if (layout != null) {
                int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                int boxHeight = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
                int textHeight = layout.getHeight();
                int offsetY = 0;
                if (gravity != Gravity.TOP && textHeight < boxHeight) {
                    // For example, with a 100px box and 40px of text, BOTTOM gives 60 and centring
                    // gives 60 >> 1 = 30. Text taller than the box keeps an offset of 0.
                    offsetY = gravity == Gravity.BOTTOM ? boxHeight - textHeight : (boxHeight - textHeight) >> 1;
                }
                canvas.save();
                // The same origin the TextView uses for its text, so Layout coordinates line up
                // with the fill.
                canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + offsetY);
                boolean drawAsPath = FeatureUtils.shouldDrawTextAsPath(getContext());
                // Each line is stroked on its own at its Layout baseline and left edge;
                // getLineVisibleEnd leaves out trailing whitespace.
                for (int line = 0; line < layout.getLineCount(); line++) {
                    String lineText = layout.getText().subSequence(layout.getLineStart(line),
                            layout.getLineVisibleEnd(line)).toString();
                    // 计算Baseline绘制的Y坐标
                    float baseLineY = layout.getLineBaseline(line);
                    // 计算X坐标
                    float baseLineX = layout.getLineLeft(line);

                    if (drawAsPath) {
                        Path path = new Path();
                        textPaint.getTextPath(lineText, 0, lineText.length(), baseLineX, baseLineY, path);
                        canvas.drawPath(path, textPaint);
                    } else {
                        canvas.drawText(lineText, baseLineX, baseLineY, textPaint);
                    }
                }
                // Undoes the translate before super.onDraw, which applies its own.
                canvas.restore();
            }
        }

        //绘制字体
        super.onDraw(canvas);
    }


    /**
     * Passes straight to TextView, as onMeasure and setLayoutParams also do.
     */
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
