/*
 * Shows a padded, framed edit box around a puzzle item, with four edge handles and one- and
 * two-finger gestures. Construction sets the padding, the paints and the four handle ImageViews.
 * Each handle turns its drags into per-event edge ratios for TransformCallback.onResize.
 * onTouchEvent either only reports taps inside touchRect or, after setCanMove(true), passes every
 * event to handleTouch for dragging, pinch scaling and rotation. Translation, scale and rotation
 * are kept as running totals here, applied to this view and sent to the registered callbacks.
 * setViewSize sizes the layout to the content plus padding, and onDraw strokes a frame along the
 * inner edge of that padding.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.widget.JYVideoRelativeLayout;

public class PuzzleAdjustView extends JYVideoRelativeLayout {
    private boolean showBorder = true;
    /**
     * 最小宽高的基准单位
     */
    private int minUnit = 60;
    /**
     * Default floors are 120 high and 180 wide, the same lower bounds that setMinHeight and
     * setMinWidth enforce.
     */
    private int minHeight = minUnit * 2;
    private int minWidth = minUnit * 3;
    private Paint borderPaint;
    private Paint framePaint;
    private Rect bounds;

    private float scale = 1f;
    /**
     * Hit area for taps while the view cannot move; isTouchInside tests view-local event
     * coordinates against it.
     */
    private Rect touchRect;

    private ImageView leftHandle, rightHandle, topHandle, bottomHandle;
    private boolean isBubble = false;
    private boolean canMove = false;
    /**
     * Inset in px (10 dp, set in init) kept on every side; setViewSize adds it twice to each
     * dimension and onDraw draws the frame on it.
     */
    private int padding = 0;
    private int tempWidth = 0;
    private int tempHeight = 0;
    /**
     * 绘制边框用的矩形
     */
    private Rect contentRect;
    private int duration;
    private DragLayout.TranslationCallback onTranslationCallback;
    private DragLayout.ScaleCallback onScaleCallback;
    private TransformCallback transformCallback;
    private DragLayout.MoveListener onMoveLayoutTouchListener;
    /**
     * Content size from the last setViewSize call, without padding; onMeasure compares the
     * parent's height against it.
     */
    private Size viewSize;
    private boolean dragging = false;
    private boolean scaling = false;
    private int oriWidth, oriHeight;

    public void setOnScaleCallback(DragLayout.ScaleCallback onScaleCallback) {
        this.onScaleCallback = onScaleCallback;
    }

    public void setOnTransformCallback(TransformCallback callback) {
        this.transformCallback = callback;
    }

    public void setOnTranslationCallback(DragLayout.TranslationCallback onTranslationCallback) {
        this.onTranslationCallback = onTranslationCallback;
    }

    public DragLayout.MoveListener getOnMoveLayoutTouchListener() {
        return onMoveLayoutTouchListener;
    }

    public DragLayout.ScaleCallback getOnScaleCallback() {
        return onScaleCallback;
    }

    public void setOnMoveLayoutTouchListener(DragLayout.MoveListener listener) {
        this.onMoveLayoutTouchListener = listener;
    }

    public int getOriHeight() {
        return oriHeight;
    }

    public int getOriWidth() {
        return oriWidth;
    }

    public void setOriHeight(int oriHeight) {
        this.oriHeight = oriHeight;
    }

    public void setOriWidth(int oriWidth) {
        this.oriWidth = oriWidth;
    }

    /**
     * Running gesture totals, pushed into the view with setTranslationX/Y and setRotation; values
     * set on the view elsewhere are not read back, so the next gesture continues from these
     * totals.
     */
    private float translationX, translationY, rotation;

    public interface TransformCallback {
        void onTransform(float scale, float rotation);//缩放和方向改变的时候调用

        /**
         * Each ratio is the factor for one edge from a single touch event, with 1 meaning
         * unchanged; every handle sends 1 for the three other edges.
         */
        void onResize(float leftRatio, float topRatio, float rightRatio, float bottomRatio);//大小改变的时候调用

        void onDrag(float tx, float ty);//拖动的时候调用

        void onTap();//按住的时候调用

        void onTouchUp();//抬起的时候调用
    }

    public PuzzleAdjustView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PuzzleAdjustView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 创建底部拉伸手柄
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createBottomHandle() {
        // Handles are 50 dp long and 0.4 of that (20 dp) thick; top and bottom lie horizontally
        // and turn the shared drawable a quarter turn to match.
        int radius = DensityUtils.dp2px(getContext(), 50);
        bottomHandle = new ImageView(getContext());
        bottomHandle.setImageResource(R.drawable.label_point);
        bottomHandle.setRotation(90);
        LayoutParams params = new LayoutParams(radius, (int) (radius * 0.4));
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(bottomHandle, params);
        bottomHandle.setOnTouchListener(new OnTouchListener() {
            private PointF lastPoint = new PointF();

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates keep the view's own translation, scale and
                        // rotation from distorting the measured finger movement.
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Both branches reduce to 1 + dy / height: 30 px down on a 600 px tall
                        // view sends 1.05 for the bottom edge, 30 px up sends 0.95. The height is
                        // the unscaled measured size, so it must be nonzero, which holds only
                        // after layout.
                        float dx = event.getRawY() - lastPoint.y;
                        if (transformCallback != null) {
                            if (dx > 0) {
                                transformCallback.onResize(1, 1, 1, 1 + Math.abs(dx / getMeasuredHeight()));
                            } else {
                                transformCallback.onResize(1, 1, 1, 1 - Math.abs(dx / getMeasuredHeight()));
                            }
                        }
                        // Resetting the reference point makes each ratio relative to the previous
                        // event, not to the touch-down point, so the total change is the product
                        // of all ratios in the drag.
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lastPoint.set(event.getRawX(), event.getRawY());
                        if (transformCallback != null) {
                            transformCallback.onTouchUp();
                        }
                        break;
                }
                // Consuming every event, ACTION_DOWN included, keeps the whole gesture on this
                // handle instead of passing it to the parent's touch handling.
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initHandles() {
        addHandles();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createLeftHandle() {
        int radius = DensityUtils.dp2px(getContext(), 50);
        leftHandle = new ImageView(getContext());
        leftHandle.setImageResource(R.drawable.label_point);
        LayoutParams params = new LayoutParams((int) (radius * 0.4), radius);
        params.addRule(ALIGN_PARENT_START);
        params.addRule(CENTER_VERTICAL);
        addView(leftHandle, params);
        leftHandle.setOnTouchListener(new OnTouchListener() {
            private PointF lastPoint = new PointF();

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The result is 1 - dx / width, so moving left grows the left edge: 20 px
                        // left on a 400 px wide view sends 1.05, 20 px right sends 0.95.
                        float dx = event.getRawX() - lastPoint.x;
                        if (transformCallback != null) {
                            if (dx < 0) {
                                transformCallback.onResize(1 + Math.abs(dx / getMeasuredWidth()), 1, 1, 1);
                            } else {
                                transformCallback.onResize(1 - Math.abs(dx / getMeasuredWidth()), 1, 1, 1);
                            }
                        }
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lastPoint.set(event.getRawX(), event.getRawY());
                        if (transformCallback != null) {
                            transformCallback.onTouchUp();
                        }
                        break;
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createRightHandle() {
        int radius = (DensityUtils.dp2px(getContext(), 50));
        rightHandle = new ImageView(getContext());
        rightHandle.setImageResource(R.drawable.label_point);
        LayoutParams params = new LayoutParams((int) (radius * 0.4), radius);
        params.addRule(ALIGN_PARENT_END);
        params.addRule(CENTER_VERTICAL);
        addView(rightHandle, params);
        rightHandle.setOnTouchListener(new OnTouchListener() {
            private PointF lastPoint = new PointF();

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Mirrors the left handle: the ratio is 1 + dx / width, so moving right
                        // grows the right edge.
                        float dx = event.getRawX() - lastPoint.x;
                        if (transformCallback != null) {
                            if (dx > 0) {
                                transformCallback.onResize(1, 1, 1 + Math.abs(dx / getMeasuredWidth()), 1);
                            } else {
                                transformCallback.onResize(1, 1, 1 - Math.abs(dx / getMeasuredWidth()), 1);
                            }
                        }
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lastPoint.set(event.getRawX(), event.getRawY());
                        if (transformCallback != null) {
                            transformCallback.onTouchUp();
                        }
                        break;
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createTopHandle() {
        int radius = DensityUtils.dp2px(getContext(), 50);
        topHandle = new ImageView(getContext());
        topHandle.setImageResource(R.drawable.label_point);
        topHandle.setRotation(90);
        LayoutParams params = new LayoutParams(radius, (int) (radius * 0.4));
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(CENTER_HORIZONTAL);
        addView(topHandle, params);
        topHandle.setOnTouchListener(new OnTouchListener() {
            private PointF lastPoint = new PointF();

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The ratio is 1 - dy / height, so dragging up grows the top edge and
                        // dragging down shrinks it.
                        float dx = event.getRawY() - lastPoint.y;
                        if (transformCallback != null) {
                            if (dx < 0) {
                                transformCallback.onResize(1, 1 + Math.abs(dx / getMeasuredHeight()), 1, 1);
                            } else {
                                transformCallback.onResize(1, 1 - Math.abs(dx / getMeasuredHeight()), 1, 1);
                            }
                        }
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lastPoint.set(event.getRawX(), event.getRawY());
                        if (transformCallback != null) {
                            transformCallback.onTouchUp();
                        }
                        break;
                }
                return true;
            }
        });
    }

    private float lastRawX, lastRawY;
    /**
     * 0 for no active gesture, 1 for a one-finger drag, 2 for a two-finger pinch and rotate.
     */
    private int touchMode;
    /**
     * Finger distance and angle at the previous two-finger sample, refreshed on every move so each
     * step is measured incrementally.
     */
    private float initialSpan;
    private float initialAngle;
    /**
     * Product of every pinch step since construction; it is not reset between gestures, so a new
     * pinch continues from the last scale.
     */
    private float scaleFactor = 1f;
    private boolean tapCandidate;
    private long touchDownTime;

    /**
     * Screen position of the view's center: getLocationOnScreen's top-left plus half the unscaled
     * width and height, e.g. a 300 x 400 view at (100, 200) gives (250, 400).
     */
    private int[] getLocation() {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        loc[0] = (int) (loc[0] + getWidth() / 2f);
        loc[1] = (int) (loc[1] + getHeight() / 2f);
        return loc;
    }

    /**
     * Distance between the first two pointers in view-local coordinates, e.g. offsets of 120 and
     * 160 px give 200; the event must carry at least two pointers.
     */
    private float getSpan(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Angle in degrees of the line between the first two pointers, in the range -180 to 180 given
     * by atan2.
     */
    private float getAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    // 处理拖动、缩放和旋转
    private void handleTouch(MotionEvent event) {
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any pointer.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                tapCandidate = true;
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                tapCandidate = false;
                initialSpan = getSpan(event);
                initialAngle = getAngle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement over 10 px on either axis from the last drag point rules out a tap.
                if (Math.abs(event.getRawX() - lastRawX) > 10 || Math.abs(event.getRawY() - lastRawY) > 10) {
                    tapCandidate = false;
                }
                if (touchMode == 1) {
                    // Adds the raw screen delta to the stored translation; raw coordinates ignore
                    // the view's position, so moving the view does not feed back into the next
                    // delta.
                    translationX += event.getRawX() - lastRawX;
                    translationY += event.getRawY() - lastRawY;
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                    if (onTranslationCallback != null) {
                        onTranslationCallback.onTranslate(translationX, translationY);
                    }
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    if (transformCallback != null) {
                        transformCallback.onDrag(translationX, translationY);
                    }
                } else if (touchMode == 2) {
                    // Equal pointer positions at the second finger's down would give a zero
                    // divisor; such moves are ignored, the move listener call below included.
                    if (initialSpan == 0) {
                        return;
                    }
                    // Ratio of the current span to the span at the previous sample. For example,
                    // 200 px before and 220 px now gives 1.1. scaleFactor keeps the product of
                    // these steps.
                    float scaleStep = getSpan(event) / initialSpan;
                    scaleFactor *= scaleStep;
                    initialSpan = getSpan(event);
                    tapCandidate = false;
                    setScaleSize(scaleFactor);
                    if (onScaleCallback != null) {
                        onScaleCallback.onScale(scaleFactor);
                    }
                    // Adds the angle change since the previous sample, then folds the total back
                    // by one turn past 360 or -360, e.g. 365 becomes 5 and -370 becomes -10.
                    rotation += (getAngle(event) - initialAngle);
                    initialAngle = getAngle(event);
                    if (rotation > 360) {
                        rotation -= 360;
                    }
                    if (rotation < -360) {
                        rotation += 360;
                    }
                    setRotation(rotation);
                    if (transformCallback != null) {
                        transformCallback.onTransform(scaleFactor, rotation);
                    }
                }
                // Called for every move that reaches this point, whether dragging, pinching or in
                // mode 0.
                if (onMoveLayoutTouchListener != null) {
                    onMoveLayoutTouchListener.onMove(event, rotation);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger resets the mode, so after one of two fingers lifts, further
                // moves neither drag nor scale until a new ACTION_DOWN.
                touchMode = 0;
                tapCandidate = false;
                if (transformCallback != null) {
                    transformCallback.onTouchUp();
                }
                break;
        }
    }

    private void init(Context context) {
        // Ten dp of padding per side leaves room between the view bounds and the frame drawn in
        // onDraw.
        padding = DensityUtils.dp2px(getContext(), 10);
        setPaddingLeft(padding);
        setPaddingTop(padding);
        setPaddingRight(padding);
        setPaddingBottom(padding);
        borderPaint = new Paint();
        borderPaint.setColor(Color.RED);
        borderPaint.setStrokeWidth(5);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        bounds = new Rect();
        touchRect = new Rect();
        contentRect = new Rect();
        duration = 500;
        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(getResources().getColor(R.color.frame_color));
        framePaint.setAntiAlias(true);
        initHandles();
    }

    private void addHandles() {
        createLeftHandle();
        createRightHandle();
        createTopHandle();
        createBottomHandle();
    }

    /**
     * Scales uniformly about the view's pivot, its center unless changed, and posts a redraw that
     * can be requested from any thread.
     */
    private void setScaleSize(float sc) {
        setScaleX(sc);
        setScaleY(sc);
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While moving is off, every event inside touchRect, not only ACTION_DOWN, reports onTap
        // and is consumed; returning false for a down outside it means the rest of that gesture is
        // not delivered here.
        if (!canMove) {
            if (isTouchInside(event)) {
                if (transformCallback != null) {
                    transformCallback.onTap();
                }
                return true;
            }
            return false;
        }
        // When movable, every event is consumed so the whole gesture reaches handleTouch.
        handleTouch(event);
        return true;
    }

    /***
     * 判断是否在矩形内
     */
    public boolean isTouchInside(MotionEvent event) {
        // Local coordinates, truncated to whole pixels before the containment test.
        float x = event.getX(), y = event.getY();
        if (touchRect.contains((int) x, (int) y)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The filter forces anti-aliasing and bitmap filtering on every paint drawn through this
        // canvas; save and restore scope it to this draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Dividing by the scale keeps the on-screen stroke near 4 px: at scale 2 it is 2 view
        // units, which the scale draws as 4 px.
        framePaint.setStrokeWidth(4 / getScaleX());
        // The frame sits on the inner edge of the padding, e.g. 20 px padding on a 360 x 260 view
        // gives (20, 20, 340, 240).
        contentRect.set(padding, padding, getWidth() - padding, getHeight() - padding);
        canvas.drawRect(contentRect, framePaint);
        canvas.restore();
    }

    @Override
    public void setViewSize(Size size) {
        try {
            // Stored before the params are touched, so onMeasure sees the new size even if the
            // resize below fails.
            viewSize = size;
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            // Outer size is content plus padding on both sides: 300 x 200 with 30 px padding gives
            // 360 x 260.
            layoutParams.width = size.getWidth() + padding * 2;
            layoutParams.height = size.getHeight() + padding * 2;
            setLayoutParams(layoutParams);
        } catch (Exception e) {
            // Missing or differently typed layout params land here; the error is logged and the
            // size is left as it was.
            LogUtils.error("MoveLinearLayout", e);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the bound within the 30 bits a MeasureSpec holds for its size.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // If the parent offers at least the content height, measure normally; otherwise, or while
        // viewSize is null, use the large AT_MOST bound so a smaller parent does not squeeze the
        // content.
        if (viewSize != null && height >= viewSize.getHeight()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * Floored at twice minUnit, so setMinHeight(80) stores 120.
     */
    public void setMinHeight(int height) {
        minHeight = height;
        if (height < minUnit * 2) {
            minHeight = minUnit * 2;
        }
    }

    public void setBorder(boolean isShow) {
        showBorder = isShow;
    }

    /**
     * Floored at three times minUnit, so setMinWidth(100) stores 180.
     */
    public void setMinWidth(int w) {
        minWidth = w;
        if (w < minUnit * 3) {
            minWidth = minUnit * 3;
        }
    }

    public void setBubble(boolean bubble) {
        isBubble = bubble;
    }

    /**
     * Switches onTouchEvent between tap-only reporting and full drag, pinch and rotate handling.
     */
    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    /**
     * 是否显示操作手柄
     */
    public void setHandlesVisible(boolean left, boolean top, boolean right, boolean bottom) {
        // GONE also drops a hidden handle from the layout, so it takes no space and gets no
        // touches.
        if (leftHandle != null) {
            leftHandle.setVisibility(left ? VISIBLE : GONE);
        }
        if (topHandle != null) {
            topHandle.setVisibility(top ? VISIBLE : GONE);
        }
        if (rightHandle != null) {
            rightHandle.setVisibility(right ? VISIBLE : GONE);
        }
        if (bottomHandle != null) {
            bottomHandle.setVisibility(bottom ? VISIBLE : GONE);
        }
    }
}
