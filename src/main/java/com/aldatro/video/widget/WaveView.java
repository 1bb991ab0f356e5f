package com.aldatro.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.LinkedList;

/**
 * Live recording level: each value given to {@link #addData(short)} becomes one vertical bar,
 * newest on the right. Bars are {@link #BAR_GAP_DP} apart, so the view keeps as many as fit its
 * width and drops the oldest. A bar's height is its magnitude over {@link Short#MAX_VALUE}.
 */
public class WaveView extends View {

    static final float BAR_GAP_DP = 4;
    private final LinkedList<Short> samples = new LinkedList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        gap = BAR_GAP_DP * density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** May be called from any thread. */
    public void addData(short value) {
        synchronized (samples) {
            samples.add(value);
            int max = Math.max(1, (int) (getWidth() / gap));
            while (samples.size() > max) {
                samples.removeFirst();
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        synchronized (samples) {
            float x = getWidth() - gap / 2;
            for (int i = samples.size() - 1; i >= 0 && x >= 0; i--, x -= gap) {
                float half = Math.max(1, Math.abs((float) samples.get(i)) / Short.MAX_VALUE * mid);
                canvas.drawLine(x, mid - half, x, mid + half, paint);
            }
        }
    }
}
