package com.aldatro.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Horizontal speed ruler. The value under the centre line is {@link #currentScale}, a whole number
 * of ruler units from {@link #MIN_SCALE} to {@link #MAX_SCALE}; the speed panels turn units into
 * speeds (below 100 one unit is 0.01x, from 100 on one unit is 0.1x, so the range is 0.1x to
 * 10x). Every unit has a tick {@link #TICK_GAP_DP} apart; every tenth tick is long and labelled
 * with {@link RulerFormatter#format}, and the value under the centre is shown above it with
 * {@link RulerFormatter#formatFine}. Dragging left raises the value by one unit per tick gap.
 */
public class RulerView extends View {

    public static final int MIN_SCALE = 10;
    public static final int MAX_SCALE = 190;
    static final float TICK_GAP_DP = 8;

    /** Labels for a long tick and for the selected value. */
    public interface RulerFormatter {
        String format(float value);

        String formatFine(float value);
    }

    /**
     * onChooseStart on touch down, onChooseChanged each time the value moves to another unit
     * while dragging, onChooseEnd with the final value when the finger lifts.
     */
    public interface RulerChooseListener {
        void onChooseStart();

        void onChooseChanged(float value);

        void onChooseEnd(float value);
    }

    public float currentScale = 100;

    private final float tickGap;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RulerFormatter formatter;
    private RulerChooseListener chooseListener;
    private float downX;
    private float downScale;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickGap = TICK_GAP_DP * density;
        tickPaint.setColor(0x99ffffff);
        tickPaint.setStrokeWidth(density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStrokeWidth(2 * density);
    }

    /** Puts the ruler at value (clamped to the range) without calling the listener. */
    public void setFirstScale(float value) {
        currentScale = clamp(Math.round(value));
        invalidate();
    }

    public void setDisplayHandler(RulerFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setOnChooseResultListener(RulerChooseListener listener) {
        this.chooseListener = listener;
    }

    static float clamp(float value) {
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, value));
    }

    /** Value reached by dragging dx pixels from a touch that started at startScale. */
    float scaleAfterDrag(float startScale, float dx) {
        return clamp(Math.round(startScale - dx / tickGap));
    }

    /** x of the tick for value, with currentScale under the centre line. */
    float positionOf(float value) {
        return getWidth() / 2f + (value - currentScale) * tickGap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        float baseline = h * 0.75f;
        int visible = (int) (getWidth() / 2f / tickGap) + 1;
        int first = (int) Math.max(MIN_SCALE, Math.floor(currentScale) - visible);
        int last = (int) Math.min(MAX_SCALE, Math.ceil(currentScale) + visible);
        for (int value = first; value <= last; value++) {
            float x = positionOf(value);
            boolean major = value % 10 == 0;
            canvas.drawLine(x, baseline - (major ? h * 0.25f : h * 0.12f), x, baseline, tickPaint);
            if (major && formatter != null) {
                canvas.drawText(formatter.format(value), x, h - textPaint.descent(), textPaint);
            }
        }
        float cx = getWidth() / 2f;
        canvas.drawLine(cx, h * 0.35f, cx, baseline, centerPaint);
        if (formatter != null) {
            canvas.drawText(formatter.formatFine(currentScale), cx, h * 0.3f, textPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downScale = currentScale;
                if (chooseListener != null) {
                    chooseListener.onChooseStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float value = scaleAfterDrag(downScale, event.getX() - downX);
                if (value != currentScale) {
                    currentScale = value;
                    invalidate();
                    if (chooseListener != null) {
                        chooseListener.onChooseChanged(value);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (chooseListener != null) {
                    chooseListener.onChooseEnd(currentScale);
                }
                return true;
            default:
                return true;
        }
    }
}
