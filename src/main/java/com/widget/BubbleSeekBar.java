package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with a float range (min..max) that shows its value in a bubble above the thumb while
 * dragged, and optional section labels under the track.
 */
public class BubbleSeekBar extends View {

    /**
     * Progress listener; every callback is optional. onProgressChanged: the progress changed;
     * onActionUp and getProgressOnActionUp: the finger was lifted; onChangeFinished,
     * onProgressFinished and getProgressOnFinally: the change is final.
     */
    public static class OnProgressChangedListener {
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        public void onActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        public void onChangeFinished(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        public void onProgressFinished(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }

    /** Supplies the section labels: fills array with label per section index and returns it. */
    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final float density;

    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private boolean dragging;
    private OnProgressChangedListener listener;
    private SparseArray<String> sectionTexts;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.parseColor("#4DFFFFFF"));
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#E75863"));
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the section labels: the sections are the labels' indexes, spread evenly on the track. */
    public void setCustomSectionTextArray(CustomSectionTextArray texts) {
        sectionTexts = texts.onCustomize(0, new SparseArray<>());
        invalidate();
    }

    public void setMin(float min) {
        this.min = min;
        setProgress(progress);
    }

    public void setMax(float max) {
        this.max = max;
        setProgress(progress);
    }

    /** Sets the value (kept within min..max) as a final change; listeners hear it as not from the user. */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), getProgressFloat(), false);
            listener.onChangeFinished(this, getProgress(), getProgressFloat(), false);
            listener.onProgressFinished(this, getProgress(), getProgressFloat(), false);
            listener.getProgressOnFinally(this, getProgress(), getProgressFloat(), false);
        }
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return Math.round(progress * 10f) / 10f;
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float trackLeft() {
        return getPaddingLeft() + 10 * density;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - 10 * density;
    }

    private float trackY() {
        return sectionTexts == null ? getHeight() * 0.6f : getHeight() * 0.45f;
    }

    private float xOf(float value) {
        float ratio = max == min ? 0f : (value - min) / (max - min);
        return trackLeft() + ratio * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (48 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        float x = xOf(progress);
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        canvas.drawLine(trackLeft(), y, x, y, progressPaint);
        canvas.drawCircle(x, y, (dragging ? 9 : 7) * density, thumbPaint);
        if (sectionTexts != null && sectionTexts.size() > 1) {
            int last = sectionTexts.size() - 1;
            for (int i = 0; i <= last; i++) {
                float sx = trackLeft() + i * (trackRight() - trackLeft()) / last;
                canvas.drawText(String.valueOf(sectionTexts.valueAt(i)), sx, y + 20 * density, textPaint);
            }
        }
        if (dragging) {
            String text = String.valueOf(getProgress());
            float half = Math.max(textPaint.measureText(text) / 2 + 6 * density, 14 * density);
            bubble.set(x - half, y - 34 * density, x + half, y - 14 * density);
            canvas.drawRoundRect(bubble, 10 * density, 10 * density, progressPaint);
            canvas.drawText(text, x, bubble.bottom - 6 * density, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                moveTo(event.getX());
                if (listener != null) {
                    listener.onActionUp(this, getProgress(), getProgressFloat());
                    listener.getProgressOnActionUp(this, getProgress(), getProgressFloat());
                    listener.onChangeFinished(this, getProgress(), getProgressFloat(), true);
                    listener.onProgressFinished(this, getProgress(), getProgressFloat(), true);
                    listener.getProgressOnFinally(this, getProgress(), getProgressFloat(), true);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        float ratio = width <= 0 ? 0f : (x - trackLeft()) / width;
        float value = clamp(min + ratio * (max - min));
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, getProgress(), getProgressFloat(), true);
            }
        }
        invalidate();
    }
}
