/*
 * Draws a horizontal slider: an optional label on the left, a track with a thumb in the middle,
 * and an optional value text on the right whose width is reserved for the widest possible value.
 * trackStart/trackEnd and onDraw compute the track's ends the same way, so touch positions map
 * onto what is drawn. A drag starts only when a touch lands near the thumb; moves and the final
 * release update the value and notify the listener, while setValue notifies with fromUser false.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.aldatro.video.R;

import java.util.Locale;

public class SimpleSliderView extends View {

    public interface ValueFormatter {
        String format(float value);
    }

    public interface OnSliderChangeListener {
        void onValueChanged(float value, boolean fromUser);

        void onSliderReleased(float value);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueFormatter formatter;
    private OnSliderChangeListener listener;
    private String label = "";
    private float min = 0f;
    private float max = 100f;
    private float value = 0f;
    private boolean showValue = true;
    private int valueDecimals = 0;
    private boolean thumbRing;
    /**
     * True only between an ACTION_DOWN on the thumb and the following up or cancel.
     */
    private boolean dragging = false;
    private float trackHeight;
    private float thumbRadius;
    private float gap;

    public SimpleSliderView(Context context) {
        this(context, null);
    }

    public SimpleSliderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSliderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default sizes are given in dp and converted to pixels: 2 for the track, 7 for the thumb
        // radius and 12 for the gap, which is also the default text size.
        float density = getResources().getDisplayMetrics().density;
        trackHeight = 2.0f * density;
        thumbRadius = 7.0f * density;
        thumbRing = true;
        gap = 12.0f * density;
        float textSize = gap;
        int trackColor = 1308622847;
        int progressColor = -1;
        int thumbColor = -1;
        int textColor = -1;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleSliderView);
            String labelText = typedArray.getString(R.styleable.SimpleSliderView_ssv_label);
            this.label = labelText == null ? "" : labelText;
            this.min = typedArray.getFloat(R.styleable.SimpleSliderView_ssv_min, 0.0f);
            this.max = typedArray.getFloat(R.styleable.SimpleSliderView_ssv_max, 100.0f);
            // The default value is min, so an XML slider starts at its lower end unless ssv_value
            // is given.
            this.value = typedArray.getFloat(R.styleable.SimpleSliderView_ssv_value, this.min);
            this.showValue = typedArray.getBoolean(R.styleable.SimpleSliderView_ssv_showValue, true);
            this.valueDecimals = typedArray.getInt(R.styleable.SimpleSliderView_ssv_valueDecimals, 0);
            int color = typedArray.getColor(R.styleable.SimpleSliderView_ssv_trackColor, 0x4dffffff);
            progressColor = typedArray.getColor(R.styleable.SimpleSliderView_ssv_progressColor, -1);
            this.trackHeight = typedArray.getDimension(R.styleable.SimpleSliderView_ssv_trackHeight, this.trackHeight);
            thumbColor = typedArray.getColor(R.styleable.SimpleSliderView_ssv_thumbColor, -1);
            this.thumbRadius = typedArray.getDimension(R.styleable.SimpleSliderView_ssv_thumbRadius, this.thumbRadius);
            this.thumbRing = typedArray.getBoolean(R.styleable.SimpleSliderView_ssv_thumbRing, true);
            textColor = typedArray.getColor(R.styleable.SimpleSliderView_ssv_textColor, -1);
            textSize = typedArray.getDimension(R.styleable.SimpleSliderView_ssv_textSize, this.gap);
            typedArray.recycle();
            trackColor = color;
        }
        this.trackPaint.setColor(trackColor);
        this.trackPaint.setStrokeCap(Paint.Cap.ROUND);
        this.trackPaint.setStrokeWidth(this.trackHeight);
        this.progressPaint.setColor(progressColor);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
        this.progressPaint.setStrokeWidth(this.trackHeight);
        this.thumbPaint.setColor(thumbColor);
        // A ring thumb is stroked 2dp wide; onDraw shrinks its radius by half the stroke so the
        // ring's outer edge still sits at thumbRadius.
        if (this.thumbRing) {
            this.thumbPaint.setStyle(Paint.Style.STROKE);
            this.thumbPaint.setStrokeWidth(2.0f * density);
        } else {
            this.thumbPaint.setStyle(Paint.Style.FILL);
        }
        this.textPaint.setColor(textColor);
        this.textPaint.setTextSize(textSize);
        // Clamped only after min and max are read, since the XML value may lie outside them.
        this.value = clamp(this.value);
    }

    private float clamp(float v) {
        return Math.max(this.min, Math.min(this.max, v));
    }

    private float dpToPx(float dp) {
        return getResources().getDisplayMetrics().density * dp;
    }

    private float trackStart() {
        // The left track end is the padding, plus the label width and gap when a label is set,
        // plus the thumb radius so a thumb at min stays inside the view.
        float start = getPaddingStart() + (!this.label.isEmpty() ? this.textPaint.measureText(this.label) + this.gap : 0.0f) + this.thumbRadius;
        return start;
    }

    private float trackEnd() {
        // The right track end mirrors this, reserving maxTextWidth plus the gap for the value
        // text.
        float end = (getWidth() - getPaddingEnd()) - (this.showValue ? maxTextWidth() + this.gap : 0.0f) - this.thumbRadius;
        return end;
    }

    /**
     * Takes the widest of the current text, the text for max and, when min is negative, the text
     * for min. A minus sign is thus accounted for, and the track does not shift as the value
     * changes.
     */
    private float maxTextWidth() {
        float w = Math.max(this.textPaint.measureText(currentText()), this.textPaint.measureText(formatValue(this.max)));
        if (this.min < 0.0f) {
            return Math.max(w, this.textPaint.measureText(formatValue(this.min)));
        }
        return w;
    }

    /**
     * A formatter's non-null result wins; otherwise the number is formatted according to
     * valueDecimals.
     */
    private String currentText() {
        ValueFormatter valueFormatter = this.formatter;
        if (valueFormatter != null) {
            String formatted = valueFormatter.format(this.value);
            if (formatted != null) {
                return formatted;
            }
        }
        return formatValue(this.value);
    }

    /**
     * With no decimals the value is rounded to an integer. Otherwise Locale.US keeps a dot as the
     * decimal separator, e.g. 2 decimals turn 3.14159 into "3.14".
     */
    private String formatValue(float v) {
        if (this.valueDecimals <= 0) {
            return String.valueOf(Math.round(v));
        }
        return String.format(Locale.US, "%." + this.valueDecimals + "f", Float.valueOf(v));
    }

    private boolean spansZero() {
        return this.min < 0.0f && this.max > 0.0f;
    }

    private boolean isTouchOnThumb(float x) {
        float start = trackStart();
        float end = trackEnd();
        if (end <= start) {
            return false;
        }
        // The hit area extends 12dp beyond the thumb radius on each side, and only the x
        // coordinate is tested.
        return Math.abs(x - valueToPosition(this.value, start, end)) <= this.thumbRadius + dpToPx(12.0f);
    }

    private float valueToPosition(float v, float start, float end) {
        // Linear map from min..max to start..end; setRange keeps max above min so the divisor is
        // not zero.
        return start + ((end - start) * ((v - this.min) / (this.max - this.min)));
    }

    /**
     * Maps a touch x to a value: with start 20, end 220 and x 120 the fraction is 0.5, which gives
     * the midpoint of the range. Positions past either end clamp to min or max. Nothing happens
     * when the view is too narrow for a track, and the listener is told only when the value
     * actually changes.
     */
    private void updateValueFromX(float x) {
        float start = trackStart();
        float end = trackEnd();
        if (end <= start) {
            return;
        }
        float fraction = Math.max(0.0f, Math.min(1.0f, (x - start) / (end - start)));
        float newValue = clamp(this.min + ((this.max - this.min) * fraction));
        if (newValue != this.value) {
            this.value = newValue;
            OnSliderChangeListener onSliderChangeListener = this.listener;
            if (onSliderChangeListener != null) {
                onSliderChangeListener.onValueChanged(newValue, true);
            }
            invalidate();
        }
    }

    public void setRange(float min, float max) {
        this.min = min;
        // Forces max to be at least 0.0001 above min, so setRange(5, 5) gives a max of 5.0001.
        this.max = Math.max(max, 1.0E-4f + min);
        this.value = clamp(this.value);
        invalidate();
    }

    /**
     * Unlike dragging, this notifies the listener even when the value is unchanged, with fromUser
     * false.
     */
    public void setValue(float value) {
        this.value = clamp(value);
        OnSliderChangeListener onSliderChangeListener = this.listener;
        if (onSliderChangeListener != null) {
            onSliderChangeListener.onValueChanged(this.value, false);
        }
        invalidate();
    }

    public float getValue() {
        return this.value;
    }

    public float getMax() {
        return this.max;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setValueDecimals(int decimals) {
        this.valueDecimals = Math.max(0, decimals);
        invalidate();
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setOnChangeListener(OnSliderChangeListener listener) {
        this.listener = listener;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Vertical center of the content area; the baseline shifts it by half of ascent plus
        // descent so the text is centred on the track.
        float cy = getPaddingTop() + ((((getHeight() - getPaddingTop()) - getPaddingBottom()) / 2.0f));
        float baseline = cy - ((this.textPaint.ascent() + this.textPaint.descent()) / 2.0f);
        float x = getPaddingStart();
        if (!this.label.isEmpty()) {
            canvas.drawText(this.label, x, baseline, this.textPaint);
            x += this.textPaint.measureText(this.label) + this.gap;
        }
        float rightBound = getWidth() - getPaddingEnd();
        if (this.showValue) {
            String valText = currentText();
            float vw = maxTextWidth();
            // The value text is drawn at the left edge of its reserved width, so its start stays
            // fixed while its length changes.
            canvas.drawText(valText, rightBound - vw, baseline, this.textPaint);
            rightBound -= vw + this.gap;
        }
        float start = x + this.thumbRadius;
        float end = rightBound - this.thumbRadius;
        // The view is too narrow to fit a track between the texts, so only the label and value are
        // drawn.
        if (end <= start) {
            return;
        }
        float pos = valueToPosition(this.value, start, end);
        float thumbLeft = pos - this.thumbRadius;
        float thumbRight = pos + this.thumbRadius;
        // The track is drawn in two pieces that leave the thumb's diameter empty, so a ring thumb
        // is not crossed by the line.
        if (thumbLeft > start) {
            canvas.drawLine(start, cy, thumbLeft, cy, this.trackPaint);
        }
        if (thumbRight < end) {
            canvas.drawLine(thumbRight, cy, end, cy, this.trackPaint);
        }
        // When the range spans zero, progress is drawn between the zero point and the thumb.
        float fillStart = start;
        float fillEnd = thumbLeft;
        // Example: min -50, max 50, start 0 and end 100 put zero at 50. A value of 25 places the
        // thumb at 75 and fills from 50 to 75 minus the radius. A value of -25 fills from 25 plus
        // the radius to 50, and 0 fills nothing.
        if (spansZero()) {
            float zero = valueToPosition(0.0f, start, end);
            if (this.value > 0.0f) {
                fillStart = zero;
            } else if (this.value < 0.0f) {
                fillStart = thumbRight;
                fillEnd = zero;
            } else {
                fillEnd = zero;
                fillStart = zero;
            }
        }
        // Skips the fill when the thumb overlaps the fill's starting point.
        if (fillEnd > fillStart) {
            canvas.drawLine(fillStart, cy, fillEnd, cy, this.progressPaint);
        }
        canvas.drawCircle(pos, cy, this.thumbRing ? this.thumbRadius - (this.thumbPaint.getStrokeWidth() / 2.0f) : this.thumbRadius, this.thumbPaint);
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the larger of the thumb diameter plus 4dp and 1.6 times the text size, plus
        // padding. At density 2 with the defaults, 36px against 38.4px rounds up to 39px. Width
        // uses the default size from the spec.
        int contentHeight = (int) Math.ceil(Math.max((this.thumbRadius * 2.0f) + dpToPx(4.0f), this.textPaint.getTextSize() * 1.6f));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), View.resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touches away from the thumb are declined, so tapping the track does not jump the
                // value and the event stays available to other views.
                if (!isTouchOnThumb(event.getX())) {
                    return false;
                }
                this.dragging = true;
                // Stops a scrolling parent from taking over the gesture during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up or cancel position is applied once more before onSliderReleased reports
                // the final value; an up without a drag is still consumed.
                if (this.dragging) {
                    this.dragging = false;
                    updateValueFromX(event.getX());
                    OnSliderChangeListener onSliderChangeListener = this.listener;
                    if (onSliderChangeListener != null) {
                        onSliderChangeListener.onSliderReleased(this.value);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    updateValueFromX(event.getX());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
