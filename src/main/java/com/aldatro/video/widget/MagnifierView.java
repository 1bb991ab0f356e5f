/*
 * Shows a draggable, pinch-resizable circle over a video area and writes the gesture results back
 * into a shared VideoEffects.Magnifier. The view is laid out at exactly viewSize and centered in a
 * RelativeLayout parent, so the magnifier's point, stored as fractions from 0 to 1, maps directly
 * onto its pixels. One finger moves the point, and a second finger switches to scaling size by the
 * change in finger spacing. Each change is redrawn and sent to the MagnifierListener, which also
 * gets gesture start and end calls. While a gesture runs, the view fades to an alpha of 0.6.
 */
package com.aldatro.video.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.graphics.ColorUtils;

import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.VideoEffects;

public class MagnifierView extends View {
    protected final String tag = this.getClass().getSimpleName();
    private final VideoEffects.EffectsType effectsType;
    private final VideoEffects.Magnifier magnifier;
    private final Size viewSize;
    private Paint paint;
    private float lastX;
    private float lastY;
    /**
     * Lower bound for magnifier.size during a pinch; there is no upper bound.
     */
    private float minSize = 0.1f;
    private MagnifierListener listener;

    private float startDistance = 0f;
    private int touchMode = 0; // 0: NONE, 1: DRAG, 2: ZOOM

    /**
     * magnifier.size and the finger distance are captured when the second finger lands, and the
     * pinch scales from them rather than from the previous move.
     */
    private float startSize = 1.0f;
    private ObjectAnimator alphaAnimator;

    public MagnifierView(Context context, VideoEffects.EffectsType effectsType, VideoEffects.Magnifier magnifier, Size viewSize, MagnifierListener listener) {
        super(context);
        this.effectsType = effectsType;
        this.magnifier = magnifier;
        this.viewSize = viewSize;
        this.listener = listener;
        initLayout();
        initPaint();
    }

    /**
     * Keeps a normalized coordinate between 0 and 1 so the circle's center stays within the view.
     */
    private double clamp(double value) {
        return Math.min(1, Math.max(0, value));
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(0f);
        // The stroke color is transparent at hairline width, and the shadow is white at an alpha
        // of 77 out of 255.
        paint.setShadowLayer(5, 0, 0, ColorUtils.setAlphaComponent(0xffffff, 77));
        if (effectsType == VideoEffects.EffectsType.dashMagnifier) {
            // Only the dashed type gets a dash pattern, which alternates dashLineWidth drawn with
            // dashGapWidth skipped.
            paint.setPathEffect(new DashPathEffect(new float[]{magnifier.dashLineWidth, magnifier.dashGapWidth}, 0));
        }
    }

    private void initLayout() {
        // Matching viewSize exactly lets getActualCenterPoint and the drag math use viewSize
        // instead of the measured size; the centering rule only applies under a RelativeLayout
        // parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewSize.getWidth(), viewSize.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Point actualCenterPoint = getActualCenterPoint();
        // The radius is a fraction of the shorter side: a 1000 by 600 view with size 0.25 gives
        // 150 pixels.
        float radius = Math.min(viewSize.getWidth(), viewSize.getHeight()) * magnifier.size;
        canvas.drawCircle((float) actualCenterPoint.x, (float) actualCenterPoint.y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                // Raw screen coordinates keep the drag deltas independent of the view's own
                // position.
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (listener != null) listener.onGestureStart();
                setHighlighted(true, true);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                startSize = magnifier.size;
                startDistance = pointerDistance(event);
                setHighlighted(true, true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;

                    // Pixel deltas become fractions of the view size: a 50 pixel move in a 1000
                    // pixel wide view shifts x by 0.05.
                    Point point = new Point(magnifier.point.x + dx / viewSize.getWidth(), magnifier.point.y + dy / viewSize.getHeight());
                    Point newPoint = new Point(clamp(point.x), clamp(point.y));
                    // The shared Magnifier is changed in place, and the listener receives that
                    // same object.
                    magnifier.point = newPoint;
                    invalidate();

                    if (listener != null) listener.onMagnifierChanged(magnifier);
                    lastX = event.getRawX();
                    lastY = event.getRawY();

                } else if (touchMode == 2) {

                    float newDistance = pointerDistance(event);
                    // The ratio of the current to the starting finger spacing scales the size: a
                    // start size of 0.3 with spacing going from 200 to 300 gives 0.45.
                    float scale = newDistance / startDistance;

                    magnifier.size = startSize * scale;
                    // 限制最小
                    magnifier.size = Math.max(minSize, magnifier.size);
                    invalidate();

                    if (listener != null) listener.onMagnifierChanged(magnifier);
                }
                break;

            // Lifting either finger of a pinch falls through to end the gesture and set touchMode
            // to 0, so a remaining finger moves nothing until a new ACTION_DOWN; a two-finger
            // gesture therefore reports onGestureEnd once for each lifted finger.
            case MotionEvent.ACTION_POINTER_UP:
                // 手指抬起或手势取消时，重置模式并恢复透明度
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onGestureEnd();
                touchMode = 0;
                setHighlighted(false, true);
                break;
        }

        return true;
    }

    private float pointerDistance(MotionEvent event) {
        // Reads the first two pointers, which exist while touchMode is 2.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Each call builds a new 250 ms linear animation from a fixed start alpha, so a second
     * highlight, as on ACTION_POINTER_DOWN, restarts the fade from 1.0.
     */
    private void animateAlpha(boolean isHighlight) {
        if (isHighlight) {
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.6f);
        } else {
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.6f, 1.0f);
        }

        alphaAnimator.setDuration(250); // 时长
        alphaAnimator.setRepeatCount(0); // 循环次数
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART); // 设置重复模式

        alphaAnimator.setStartDelay(0); // 启动延迟
        alphaAnimator.setInterpolator(new LinearInterpolator());

        alphaAnimator.start();
    }


    private Point getActualCenterPoint() {
        // Converts the normalized point to pixels inside the view.
        return new Point(magnifier.point.x * viewSize.getWidth(), magnifier.point.y * viewSize.getHeight());
    }

    public void setHighlighted(boolean highlighted, boolean animated) {
        if (animated) {
            animateAlpha(highlighted);
        } else {
            setAlpha(highlighted ? 0.6f : 1.0f);
        }
    }

    public interface MagnifierListener {
        void onMagnifierChanged(VideoEffects.Magnifier magnifier);

        void onGestureStart();

        void onGestureEnd();
    }
}
