/*
 * Draws a horizontal ruler whose value under the horizontal center, centerScale, changes as the
 * user drags or flings it. Touch events turn finger travel into an offset of 20 pixels per unit
 * from dragStartValue in applyOffset. applyOffset clamps the result through an optional
 * ValueHandler and reports it to a RulerValueListener. A release at 50 or more pixels per 500 ms
 * starts a decelerating ValueAnimator that keeps feeding applyOffset. Each onDraw rebuilds the
 * visible marks around the rounded center value in buildScales and then paints them, and the
 * snapPending flag makes a later draw round the value to a whole number and call onSettled.
 */
package com.aldatro.video.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.aldatro.video.R;

import java.util.ArrayList;
import java.util.List;

public class InfinityRulerView extends View {

    private Paint backgroundPaint;
    private Paint smallScalePaint;
    private Paint midScalePaint;
    private Paint largeScalePaint;
    private Paint referencePaint;
    private Paint centerPaint;

    private int viewWidth;
    private int viewHeight;

    /**
     * Starts as 50 dp and is converted to pixels in initAttributes; the default mark and indicator
     * lengths are fractions of it.
     */
    private int rulerHeight = 50;
    private int smallScaleLength;
    private int midScaleLength;
    private int indicatorLength;
    private RectF rect;
    private ValueHandler valueHandler;
    private ValueAnimator animator;
    private float downX;
    /**
     * Finger travel in pixels from downX at the last ACTION_MOVE; a fling adds it to the animated
     * distance so the ruler continues from where the drag left it, and the fling's end resets it
     * to 0.
     */
    private float pendingOffset;
    /**
     * scaleLimit divided by scaleCount is the value step between adjacent marks; with the defaults
     * 10 and 10, neighbouring marks are one unit apart.
     */
    private int scaleLimit = 10;
    /**
     * Marks whose value is a multiple of scaleCount use the mid paint and length, and all others
     * are small marks; with 10, the marks at 40, 50 and 60 stand out.
     */
    private int scaleCount = 10;
    /**
     * Pixel distance between adjacent marks, which buildScales also uses as the pixel width of one
     * value unit when offsetting the center mark; 20 dp by default.
     */
    private int scaleGap = 20;
    /**
     * Ruler value under the horizontal center of the view; it may be fractional during a drag or
     * fling.
     */
    private float centerScale = 50;
    private int bgColor = 0xfffcfffc;
    private int smallScaleColor = 0xff888888;
    private int midScaleColor = 0xffffffff;
    private int largeScaleColor = 0xff50b586;
    private int smallScaleStroke = 1;
    private int midScaleStroke = 1;
    private int largeScaleStroke = 2;
    private boolean roundCorners = true;
    private float radiusX = 20;
    private float radiusY = 20;
    private int referenceColor = 0xff50b586;
    private float referenceWidth = 3;
    /**
     * A width of 0 makes the outline stroke a hairline.
     */
    private float centerStrokeWidth = 0F;
    private int centerColor = 0xffffffff;
    private List<ScaleMark> scaleMarks = new ArrayList<>();
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    private RulerValueListener valueListener;
    /**
     * Value that centerScale is measured from while a finger or fling moves it; reset on
     * ACTION_DOWN and after each snap.
     */
    private float dragStartValue = centerScale;
    private float lastRoundedValue = 0;
    private ChooseResultListener chooseListener;
    /**
     * Set when a gesture ends slowly or a fling finishes, and cleared by every touch event; the
     * next buildScales consumes it to round the value instead of rebuilding marks.
     */
    private boolean snapPending = false;
    private List<ReferencePoint> referencePoints = new ArrayList<>();

    public InfinityRulerView(Context context) {
        this(context, null);
    }

    public InfinityRulerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfinityRulerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Velocity is in pixels per 500 ms, as computed in onTouchEvent; below 50 no animation runs
     * and the value just snaps on the next draw.
     */
    private void fling(int velocityX) {
        if (Math.abs(velocityX) < 50) {
            snapPending = true;
            return;
        }
        if (animator.isRunning()) {
            return;
        }
        // Animates a distance of one tenth of the velocity over as many milliseconds: 2000 gives 0
        // to 200 pixels over 200 ms, which onFlingUpdate turns into 10 more units. A negative
        // velocity gives a negative range with the same positive duration.
        animator = ValueAnimator.ofInt(0, velocityX / 10)
                .setDuration(Math.abs(velocityX / 10));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> onFlingUpdate(animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Whether the fling ends by itself or through end() on a new ACTION_DOWN, the
                // value is marked for rounding and the carried drag offset is dropped.
                snapPending = true;
                pendingOffset = 0;
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * offset is in ruler units, because the callers have already divided pixels by 20, and a
     * positive offset lowers the value: dragStartValue 50 with offset 2 gives 48. The lower limit
     * is checked before the upper one, and only a ValueResult with override set replaces the
     * value; null or override false leaves it as computed.
     */
    private void applyOffset(float offset) {
        centerScale = dragStartValue - offset;
        if (valueHandler != null) {
            ValueResult limiter;
            limiter = valueHandler.resolveLower(centerScale);
            if (limiter != null) {
                centerScale = limiter.override ? limiter.value : centerScale;
            }
            limiter = valueHandler.resolveUpper(centerScale);
            if (limiter != null) {
                centerScale = limiter.override ? limiter.value : centerScale;
            }
        }
        // Receives the unrounded value after clamping, on every drag move and every fling frame.
        if (valueListener != null) {
            valueListener.onValueChanged(centerScale);
        }
        if (lastRoundedValue != Math.round(centerScale)) {
            lastRoundedValue = Math.round(centerScale);
        }
        invalidate();
    }

    private void drawBackground(Canvas canvas) {
        // rect keeps these view bounds for drawCenterLine, which strokes the same rectangle later
        // in onDraw.
        rect.set(0, 0, viewWidth, viewHeight);
        // 绘制背景
        if (roundCorners) {
            canvas.drawRoundRect(rect, radiusX, radiusY, backgroundPaint);
        } else {
            canvas.drawRect(rect, backgroundPaint);
        }
    }

    private void drawCenterLine(Canvas canvas) {
        // Undoes the downward shift that drawScales leaves in place, because its translate happens
        // before its save, so the outline lands on the view bounds; this relies on drawScales
        // running first.
        canvas.translate(0, -((rulerHeight - indicatorLength) / 2F));
        canvas.save();
        if (roundCorners) {
            canvas.drawRoundRect(rect, radiusX, radiusY, centerPaint);
        } else {
            canvas.drawRect(rect, centerPaint);
        }
        canvas.restore();
    }

    /**
     * Draws the scale marks, the reference dots and the center indicator.
     *
     * @param canvas {@link Canvas}
     */
    private void drawScales(Canvas canvas) {
        // Shifts everything down so the band of height indicatorLength sits vertically centered
        // within rulerHeight: 150 and 65 give 42.5 pixels. This translate is outside the save, so
        // it stays in effect for drawCenterLine.
        float top = (rulerHeight - indicatorLength) / 2F;
        canvas.translate(0, top);
        canvas.save();
        for (int i = 0; i < scaleMarks.size(); ++i) {
            ScaleMark scaleMark = scaleMarks.get(i);
            // Each mark is centered vertically within the band: a 30 pixel small mark in a 65
            // pixel band spans 17.5 to 47.5.
            float topH = ((float) indicatorLength - (scaleMark.small ? smallScaleLength : midScaleLength)) / 2F;
            float bottomH = ((scaleMark.small ? smallScaleLength : midScaleLength))+topH;
            // Only the first mark's stored position is used; later marks are reached by stepping
            // scaleGap, which matches the spacing buildScales gives them.
            if (i == 0) {
                canvas.translate(scaleMark.position, 0);
            }
            if (scaleMark.small) {
                canvas.drawLine(0, topH, 0, bottomH, smallScalePaint);
            } else {
                canvas.drawLine(0, topH, 0, bottomH, midScalePaint);
            }

            if (scaleMark.reference) {
                // Places the dot toward the bottom of the band, raised by 5 pixels plus twice
                // referenceWidth, which serves as both the circle radius and referencePaint's
                // stroke width.
                canvas.drawCircle(0, indicatorLength + top - 5 - referenceWidth * 2, referenceWidth, referencePaint);
            }

            canvas.translate(scaleGap, 0);
        }
        canvas.restore();
        // Drawn after restore, so it drops the horizontal stepping but keeps the vertical shift;
        // it marks the center value at x = viewWidth / 2.
        canvas.drawLine(viewWidth / 2F, 0, viewWidth / 2F, indicatorLength, largeScalePaint);
    }

    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        midScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        largeScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        referencePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Init colors
        backgroundPaint.setColor(bgColor);
        smallScalePaint.setColor(smallScaleColor);
        midScalePaint.setColor(midScaleColor);
        largeScalePaint.setColor(largeScaleColor);
        referencePaint.setColor(referenceColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        smallScalePaint.setStyle(Paint.Style.FILL);
        midScalePaint.setStyle(Paint.Style.FILL);
        largeScalePaint.setStyle(Paint.Style.FILL);
        referencePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        largeScalePaint.setStrokeCap(Paint.Cap.ROUND);
        midScalePaint.setStrokeCap(Paint.Cap.ROUND);
        smallScalePaint.setStrokeCap(Paint.Cap.ROUND);
        smallScalePaint.setStrokeWidth(smallScaleStroke);
        midScalePaint.setStrokeWidth(midScaleStroke);
        largeScalePaint.setStrokeWidth(largeScaleStroke);
        referencePaint.setStrokeWidth(referenceWidth);

        // centerPaint only strokes, so the background fill stays visible inside the outline.
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStrokeWidth(centerStrokeWidth);
        centerPaint.setColor(centerColor);
        centerPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setStrokeCap(Paint.Cap.ROUND);

        // An empty animator lets fling and ACTION_DOWN call isRunning before any fling has been
        // created.
        animator = new ValueAnimator();
        // Reused by drawBackground on each frame instead of being allocated in onDraw.
        rect = new RectF();
    }

    /**
     * Compares ruler values with exact float equality, so a ReferencePoint at 30 marks only a mark
     * whose computed value is exactly 30; an empty list gives false.
     */
    private Boolean isReferenceScale(float value) {
        if (referencePoints.size() > 0) {
            for (ReferencePoint mark : referencePoints) {
                if (mark.position == value) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onFlingUpdate(ValueAnimator al) {
        int scroll = (int) al.getAnimatedValue();
        // Adds the drag distance already covered, so the fling continues from the release point
        // instead of jumping back to dragStartValue: a 100 pixel drag followed by an animated 200
        // gives an offset of 15 units.
        applyOffset((scroll + pendingOffset) / 20);
    }


    /**
     * Called from onDraw, so mark positions always follow the current centerScale and viewWidth.
     */
    private void buildScales() {
        // A pending snap takes this frame instead: the value is rounded and becomes the new drag
        // start, the previous scaleMarks are drawn unchanged, and invalidate makes the next frame
        // rebuild them around the rounded value. onSettled therefore runs inside the draw pass.
        if (snapPending) {
            snapPending = false;
            centerScale = Math.round(centerScale);
            dragStartValue = centerScale;
            invalidate();
            if (valueListener != null) {
                valueListener.onSettled();
            }
            return;
        }
        scaleMarks.clear();
        float originX = viewWidth / 2F;
        // The nearest whole value gets the mark nearest the center, shifted left by its fractional
        // distance: centerScale 50.3 with a 60 pixel gap puts the mark for 50 at 18 pixels left of
        // center. The float remainder below makes only exact multiples of scaleCount non-small.
        float originScaleV = Math.round(centerScale);
        float originTempX = originX - (centerScale - originScaleV) * scaleGap;
        boolean isSmall = !(originScaleV % scaleCount == 0);

        float positionTmp = originTempX;
        float currentScaleV = originScaleV;
        ScaleMark originScale = new ScaleMark(positionTmp, isSmall, isReferenceScale(currentScaleV));
        // The left walk moves one gap and one value step at a time until it is within one gap of
        // the left edge, and stops as soon as resolveLower reports an override for a mark's value,
        // so no marks are drawn past the lower limit.
        List<ScaleMark> tmpScales = new ArrayList<>();
        // leftSide
        while (positionTmp > scaleGap) {
            positionTmp -= scaleGap;
            currentScaleV -= ((float) scaleLimit / scaleCount);
            if (valueHandler != null) {
                ValueResult limiter = valueHandler.resolveLower(currentScaleV);
                if (limiter != null) {
                    if (limiter.override) {
                        break;
                    }
                }
            }
            isSmall = !(currentScaleV % scaleCount == 0);
            tmpScales.add(new ScaleMark(positionTmp, isSmall, isReferenceScale(currentScaleV)));
        }
        // Marks were collected from the center outward, so they are added in reverse to keep
        // scaleMarks ordered left to right; drawScales needs this order because it steps rightward
        // from the first mark.
        if (tmpScales.size() > 0) {
            for (int i = tmpScales.size() - 1; i >= 0; i--) {
                scaleMarks.add(tmpScales.get(i));
            }
        }
        scaleMarks.add(originScale);
        positionTmp = originTempX;
        currentScaleV = originScaleV;
        // The right walk mirrors the left one toward the right edge, checked against resolveUpper;
        // its marks are already in left-to-right order.
        tmpScales.clear();
        // rightSide
        while (positionTmp < viewWidth - scaleGap) {
            positionTmp += scaleGap;
            currentScaleV += ((float) scaleLimit / scaleCount);
            if (valueHandler != null) {
                ValueResult limiter = valueHandler.resolveUpper(currentScaleV);
                if (limiter != null) {
                    if (limiter.override) {
                        break;
                    }
                }
            }
            isSmall = !(currentScaleV % scaleCount == 0);
            tmpScales.add(new ScaleMark(positionTmp, isSmall, isReferenceScale(currentScaleV)));
        }
        if (tmpScales.size() > 0) {
            for (int i = 0; i <= tmpScales.size() - 1; i++) {
                scaleMarks.add(tmpScales.get(i));
            }
        }
    }

    /**
     * Each dimension default is converted from dp to pixels before being passed as the fallback,
     * so a missing attribute still yields pixels. The mark and indicator lengths are taken from
     * rulerHeight, which is already in pixels.
     */
    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.InfinityRulerView, defStyleAttr, 0);

        scaleLimit = a.getInt(R.styleable.InfinityRulerView_irv_scaleLimit,
                scaleLimit);

        rulerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                rulerHeight,
                getResources().getDisplayMetrics());

        rulerHeight = a.getDimensionPixelSize(R.styleable.InfinityRulerView_irv_rulerHeight, rulerHeight);
        // Default lengths derive from the rulerHeight just resolved, so an irv_rulerHeight
        // attribute also scales them: 150 pixels gives 30 for small marks and 50 for mid marks.
        smallScaleLength = rulerHeight / 5;
        smallScaleLength = a.getDimensionPixelSize(R.styleable.InfinityRulerView_irv_smallScaleLength, smallScaleLength);
        midScaleLength = rulerHeight / 3;
        midScaleLength = a.getDimensionPixelSize(R.styleable.InfinityRulerView_irv_midScaleLength, midScaleLength);
        // Defaults to a third of rulerHeight plus 5 dp, so the band is taller than the mid marks;
        // at density 3 with 150 pixels this gives 65.
        indicatorLength = rulerHeight / 3 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5,
                getResources().getDisplayMetrics());
        indicatorLength = a.getDimensionPixelSize(R.styleable.InfinityRulerView_irv_indicatorLength, indicatorLength);
        scaleCount = a.getInt(R.styleable.InfinityRulerView_irv_scaleCount, scaleCount);
        scaleGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                scaleGap,
                getResources().getDisplayMetrics());
        scaleGap = a.getDimensionPixelSize(R.styleable.InfinityRulerView_irv_scaleGap, scaleGap);
        // Copying the value into dragStartValue makes the first drag start from the configured
        // value.
        centerScale = a.getFloat(R.styleable.InfinityRulerView_irv_centerScale, centerScale);
        dragStartValue = centerScale;
        bgColor = a.getColor(R.styleable.InfinityRulerView_irv_bgColor, bgColor);
        smallScaleColor = a.getColor(R.styleable.InfinityRulerView_irv_smallScaleColor, smallScaleColor);
        midScaleColor = a.getColor(R.styleable.InfinityRulerView_irv_midScaleColor, midScaleColor);
        largeScaleColor = a.getColor(R.styleable.InfinityRulerView_irv_largeScaleColor, largeScaleColor);
        smallScaleStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                smallScaleStroke,
                getResources().getDisplayMetrics());
        smallScaleStroke = a.getDimensionPixelSize(R.styleable.InfinityRulerView_irv_smallScaleStroke, smallScaleStroke);
        midScaleStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                midScaleStroke,
                getResources().getDisplayMetrics());
        midScaleStroke = a.getDimensionPixelSize(R.styleable.InfinityRulerView_irv_midScaleStroke, midScaleStroke);
        largeScaleStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                largeScaleStroke,
                getResources().getDisplayMetrics());
        largeScaleStroke = a.getDimensionPixelSize(R.styleable.InfinityRulerView_irv_largeScaleStroke, largeScaleStroke);
        roundCorners = a.getBoolean(R.styleable.InfinityRulerView_irv_roundCorners, roundCorners);
        // The corner radii, referenceWidth and centerStrokeWidth are read as plain floats, so they
        // are pixel counts with no dp conversion.
        radiusX = a.getFloat(R.styleable.InfinityRulerView_irv_radiusX, radiusX);
        radiusY = a.getFloat(R.styleable.InfinityRulerView_irv_radiusY, radiusY);
        referenceColor = a.getColor(R.styleable.InfinityRulerView_irv_referenceColor, referenceColor);
        referenceWidth = a.getFloat(R.styleable.InfinityRulerView_irv_referenceWidth, referenceWidth);
        centerColor = a.getColor(R.styleable.InfinityRulerView_irv_centerColor, centerColor);
        centerStrokeWidth = a.getFloat(R.styleable.InfinityRulerView_irv_centerStrokeWidth, centerStrokeWidth);
        a.recycle();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return super.getBottomFadingEdgeStrength();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: drawBackground sets rect for drawCenterLine, buildScales must refresh
        // scaleMarks before drawScales, and drawCenterLine undoes the translate that drawScales
        // leaves on the canvas.
        drawBackground(canvas);
        buildScales();
        drawScales(canvas);
        drawCenterLine(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Wrap-content and unspecified heights use rulerHeight plus vertical padding; the width
        // always takes the spec size, even when the mode is UNSPECIFIED.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                viewHeight = rulerHeight + getPaddingTop() + getPaddingBottom();
                break;
            case MeasureSpec.EXACTLY:
                viewHeight = heightSize;
                break;
        }
        // viewWidth and viewHeight, not getWidth and getHeight, drive the drawing and the
        // centering in buildScales.
        viewWidth = widthSize;

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float currentX = event.getX();
        // Any new event cancels a pending snap; a slow ACTION_UP sets it again within this same
        // call through fling.
        snapPending = false;
        // Velocity is computed in pixels per 500 ms before this event is added, so on ACTION_UP it
        // reflects movement up to the last ACTION_MOVE.
        velocityTracker.computeCurrentVelocity(500);
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (animator != null && animator.isRunning()) {
                    // end() jumps the fling to its final value and runs its update and end
                    // listeners, so centerScale already holds the fling's end point when it
                    // becomes the new drag start.
                    animator.end();
                    animator.cancel();
                    pendingOffset = 0;
                }
                downX = event.getX();
                dragStartValue = centerScale;
                lastRoundedValue = Math.round(dragStartValue);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Measured from the down position, not from the previous move, so dragStartValue
                // plus one offset gives the value; 20 pixels move it by one unit.
                pendingOffset = currentX - downX;
                applyOffset(pendingOffset / 20);
                break;
            }
            case MotionEvent.ACTION_UP: {
                int initVelocity = (int) velocityTracker.getXVelocity();
                fling(initVelocity);
                velocityTracker.clear();
            }
            default:
                break;
        }
        invalidate();
        // Consuming every event keeps the rest of the gesture, its moves and its release, coming
        // to this view.
        return true;
    }

    /**
     * position is a ruler value, not a pixel coordinate, and a mark with exactly that value gets a
     * dot.
     */
    public static class ReferencePoint {
        float position;

        public ReferencePoint(float position) {
            this.position = position;
        }
    }

    /**
     * position is the mark's x in view pixels, which drawScales reads only for the first mark;
     * small chooses between the small and mid paint and length, and reference adds a dot.
     */
    public static class ScaleMark {
        float position;
        boolean small;
        boolean reference;

        public ScaleMark(float position, boolean small, boolean reference) {
            this.position = position;
            this.small = small;
            this.reference = reference;
        }
    }

    /**
     * override true means the limit applies: applyOffset replaces the value with value, while
     * buildScales only checks override and stops adding marks beyond that point.
     */
    public static class ValueResult {
        float value;
        boolean override;

        public ValueResult(float value, boolean override) {
            this.value = value;
            this.override = override;
        }
    }

    /**
     * Both methods run on each drag or fling step, lower before upper, and again for every mark
     * built on every frame; returning null means no limit.
     */
    public interface ValueHandler {
        /**
         * Get lower limit
         *
         * @return value {@link ValueResult}
         */
        ValueResult resolveLower(float currentValue);

        /**
         * Get upper limit
         *
         * @return value {@link ValueResult}
         */
        ValueResult resolveUpper(float currentValue);
    }

    public interface ChooseResultListener {

    }

    /**
     * onValueChanged receives the fractional value while the ruler moves, and onSettled runs from
     * inside onDraw once the value has been rounded.
     */
    public interface RulerValueListener {
        void onValueChanged(float currentValue);

        void onSettled();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        backgroundPaint.setColor(bgColor);
        invalidate();
    }

    /**
     * Not passed through the ValueHandler or the listener; the next ACTION_DOWN adopts it as the
     * drag start, while a fling still running recomputes centerScale from dragStartValue and
     * replaces it.
     */
    public void setCenterScale(float centerScale) {
        this.centerScale = centerScale;
        invalidate();
    }

    public void setLargeScaleColor(int largeScaleColor) {
        this.largeScaleColor = largeScaleColor;
        largeScalePaint.setColor(largeScaleColor);
        invalidate();
    }

    public void setLargeScaleStroke(int largeScaleStroke) {
        this.largeScaleStroke = largeScaleStroke;
        largeScalePaint.setStrokeWidth(largeScaleStroke);
        invalidate();
    }

    public void setMidScaleColor(int midScaleColor) {
        this.midScaleColor = midScaleColor;
        midScalePaint.setColor(midScaleColor);
        invalidate();
    }

    public void setMidScaleStroke(int midScaleStroke) {
        this.midScaleStroke = midScaleStroke;
        midScalePaint.setStrokeWidth(midScaleStroke);
        invalidate();
    }

    public void setOnChooseResultListener(ChooseResultListener listener) {
        this.chooseListener = listener;
    }

    /**
     * The handler clamps the value in applyOffset and also limits which marks buildScales creates.
     */
    public void setOnValueHandlerListener(ValueHandler handler) {
        this.valueHandler = handler;
    }

    public void setRadiusX(float radiusX) {
        this.radiusX = radiusX;
        invalidate();
    }

    public void setRadiusY(float radiusY) {
        this.radiusY = radiusY;
        invalidate();
    }

    public void setReferenceColor(int referenceColor) {
        this.referenceColor = referenceColor;
        referencePaint.setColor(referenceColor);
        invalidate();
    }

    /**
     * The list itself is kept, so later changes to it show at the next draw; it must not be null,
     * since isReferenceScale calls size() on it.
     */
    public void setReferencePoint(List<ReferencePoint> referencePoints) {
        this.referencePoints = referencePoints;
        invalidate();
    }

    public void setReferenceWidth(float referenceWidth) {
        this.referenceWidth = referenceWidth;
        referencePaint.setStrokeWidth(referenceWidth);
        invalidate();
    }

    /**
     * Takes pixels; the mark and indicator lengths keep the values derived at construction.
     */
    public void setRulerHeight(int rulerHeight) {
        this.rulerHeight = rulerHeight;
        invalidate();
    }

    public void setScaleCount(int scaleCount) {
        this.scaleCount = scaleCount;
        invalidate();
    }

    /**
     * Takes pixels, unlike the dp default that initAttributes converts.
     */
    public void setScaleGap(int scaleGap) {
        this.scaleGap = scaleGap;
        invalidate();
    }

    public void setScaleLimit(int scaleLimit) {
        this.scaleLimit = scaleLimit;
        invalidate();
    }

    public void setSmallScaleColor(int smallScaleColor) {
        this.smallScaleColor = smallScaleColor;
        smallScalePaint.setColor(smallScaleColor);
        invalidate();
    }

    public void setSmallScaleStroke(int smallScaleStroke) {
        this.smallScaleStroke = smallScaleStroke;
        smallScalePaint.setStrokeWidth(smallScaleStroke);
        invalidate();
    }

    public void setValueChanged(RulerValueListener listener) {
        this.valueListener = listener;
    }
}
