/*
 * Provides a framed, padded container for one puzzle piece. When moving is enabled, the user can
 * drag, pinch-scale and twist-rotate it; otherwise the user can only tap to select it. Touches
 * pass from onTouchEvent to handleTouch, which tracks a touch mode and accumulates translation,
 * scale and rotation in fields. handleTouch applies these to the view's own transform properties
 * and reports each change through TransformListener and the drag-layout callbacks. onDraw paints a
 * frame inset by the padding, and setViewSize sizes the layout so the content area matches the
 * requested size. Gesture state persists, so each new drag or pinch continues from the previous
 * result.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.widget.JYVideoRelativeLayout;

public class PuzzleAdjustImgView extends JYVideoRelativeLayout {

    /**
     * Accumulated transform applied to the view; it is kept across gestures so each gesture starts
     * from where the last one ended.
     */
    private float rotationAngle;
    private float translationX;
    private float translationY;
    /**
     * Finger distance and angle at the previous pinch step; each move measures its change against
     * these values and then replaces them.
     */
    private float startDistance;
    private float startAngle;
    /**
     * Last pointer position in screen coordinates, used as the reference for drag deltas.
     */
    private float lastRawX;
    private float lastRawY;
    private long downTime;
    private boolean showBorder = true;// 是否显示外部边框

    public interface TransformListener {// 变换监听器
        void onTapSelected();// 用户点击时的回调

        void onDrag(float translationX, float translationY);// 拖动时的回调

        void onTransform(float scale, float rotation);// 当Scale和Rotation发生变化时的回调

        void onTransformEnd();// 用户结束变换手势时的回调
    }
    /**
     * It is also 0 while no gesture is active, and it is reset on any pointer up or cancel.
     */
    private int touchMode;// 指明当前的触摸模式，1：拖动，2：缩放
    private boolean mayClick;// 在最近一段时间内，是否有可能触发点击操作
    private TransformListener transformListener;// 变换监听器
    /**
     * minHeight and minWidth start at 120 and 180, and their setters never let them drop below
     * these values.
     */
    private int minUnit = 60;
    private int minHeight = minUnit * 2;// 缩放最小大小
    private int minWidth = minUnit * 3;
    private DragLayout.MoveListener moveListener;// 移动回调
    private DragLayout.ScaleCallback scaleCallback;
    private DragLayout.TranslationCallback translationCallback;
    private float baseScale = 1;// 默认缩放比例

    private boolean bubble = false;

    private boolean canMove = false;// 是否可以移动

    // 传入的时候，最原始的宽高
    private int oriWidth;
    public void setOriWidth(int oriWidth) {
        this.oriWidth = oriWidth;
    }
    public void setOriHeight(int oriHeight) {
        this.oriHeight = oriHeight;
    }
    private int oriHeight;

    private Rect boundsRect;

    /**
     * hitTest checks touches against this rectangle, in the view's local coordinates, while moving
     * is disabled.
     */
    private Rect touchRect; // 触摸判定矩形

    private Rect drawRect; // 绘制区域

    private int maxSize;

    private Paint framePaint; // 矩形边框画笔

    private int padding = 0;

    /**
     * Current uniform scale factor; each pinch step multiplies it by a distance ratio.
     */
    private float scale = 1.0f;

    private int offsetX = 0;
    private int offsetY = 0;

    private boolean isLocked = false;

    /**
     * 是否初始化过
     */
    private boolean isInitialized = false;

    public PuzzleAdjustImgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PuzzleAdjustImgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // A padding of 10 dp on every side leaves room for the frame drawn in onDraw; setViewSize
        // adds twice this amount to the layout size.
        padding = DensityUtils.dp2px(getContext(), 10.0f);
        setPaddingLeft(padding); setPaddingTop( padding);setPaddingRight( padding);setPaddingBottom( padding);
        borderPaint = new Paint();
        borderPaint.setColor(0xFFFF0000);
        borderPaint.setStrokeWidth(5.0f);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        boundsRect = new Rect();
        touchRect = new Rect();
        drawRect = new Rect();
        maxSize = 500;
        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE); // 设置空心
        framePaint.setColor(getResources().getColor(R.color.color_F7C25B)); // 边框颜色
        framePaint.setAntiAlias(true);
    }

    private Paint borderPaint;

    private float angleBetween(MotionEvent motionEvent) {// 计算motionEvent中两根手指间形成的角度
        // atan2 of the vector from pointer 1 to pointer 0 gives degrees between -180 and 180; only
        // differences between successive values are used.
        double angle = Math.atan2(motionEvent.getY(0) - motionEvent.getY(1),
                motionEvent.getX(0) - motionEvent.getX(1));
        return (float) Math.toDegrees(angle);
    }

    private float distanceBetween(MotionEvent motionEvent) {// 计算motionEvent中两根手指间的距离
        float deltaX = motionEvent.getX(0) - motionEvent.getX(1);
        float deltaY = motionEvent.getY(0) - motionEvent.getY(1);
        double sqrt = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        return (float) sqrt;
    }

    /**
     * Uses coordinates relative to this view, truncated to int; Rect.contains excludes the right
     * and bottom edges, so a touch exactly on them counts as outside.
     */
    public boolean hitTest(MotionEvent motionEvent) {// 判断触摸点是否落在触摸判定矩形内
        float touchX = motionEvent.getX();
        float touchY = motionEvent.getY();
        if(touchRect.contains((int)touchX, (int)touchY)){
            return true;
        }
        return false;
    }

    private void handleTouch(MotionEvent motionEvent) {
        // Masking strips the pointer index, so a second finger's down and up events match the
        // POINTER cases.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A single finger starts a drag and records the start point and time; any later
                // move of more than 10 px in screen coordinates clears mayClick.
                touchMode = 1;
                lastRawX = motionEvent.getRawX();
                lastRawY = motionEvent.getRawY();
                mayClick = true;
                downTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch mode and records the starting distance and
                // angle for the first pinch step.
                touchMode = 2;
                mayClick = false;
                startDistance = distanceBetween(motionEvent);
                startAngle = angleBetween(motionEvent);
                break;

            case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger ends the gesture, not just lifting the last one. touchMode
            // returns to 0, so a remaining finger does not drag until a new ACTION_DOWN, and
            // onTransformEnd fires on each such event.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                mayClick = false;
                if (transformListener != null) {// 触发用户结束触摸事件的回调
                    transformListener.onTransformEnd();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if(Math.abs(motionEvent.getRawX() - lastRawX) > 10 || Math.abs(motionEvent.getRawY() - lastRawY) > 10) {
                    mayClick = false;
                }
                if(touchMode == 1) {// 拖动
                    // Raw coordinates are screen-based and do not shift when the view itself
                    // moves, scales or rotates, so the delta reflects finger motion alone.
                    // Example: lastRawX 100, rawX 112 and translationX 40 give 52.
                    translationX = translationX + motionEvent.getRawX() - lastRawX;
                    translationY = translationY + motionEvent.getRawY() - lastRawY;
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                    if (translationCallback != null) {
                        translationCallback.onTranslate(translationX, translationY);
                    }
                    lastRawX = motionEvent.getRawX();
                    lastRawY = motionEvent.getRawY();
                    if (this.transformListener != null) {// 触发拖动的回调
                        transformListener.onDrag(this.translationX, this.translationY);
                    }
                } else if(touchMode == 2) {// 缩放
                    // A zero start distance, with both fingers at one point, would divide by zero,
                    // so the step is skipped.
                    if(startDistance == 0)
                        return;
                    // 应用缩放
                    scale = scale * distanceBetween(motionEvent) / startDistance;
                    // Scale changes by the ratio of the current finger distance to the previous
                    // step's distance, and the reference then moves forward so ratios compound.
                    // Example: scale 1.0, startDistance 200 and a current distance of 300 give 1.5
                    // with reference 300; a later distance of 330 gives 1.65.
                    startDistance = distanceBetween(motionEvent);
                    mayClick = false;
                    setScaleSize(scale);
                    if (scaleCallback != null) {
                        scaleCallback.onScale(scale);
                    }
                    // 应用旋转
                    rotationAngle = rotationAngle + angleBetween(motionEvent) - startAngle;
                    startAngle = angleBetween(motionEvent);
                    // The angle is kept between -360 and 360 by one wrap per step. Example: 350
                    // plus a 20 degree turn is 370, which is stored as 10.
                    if (rotationAngle > 360f) {
                        rotationAngle -= 360f;
                    }
                    if (rotationAngle < -360f) {
                        rotationAngle += 360f;
                    }
                    setRotation(rotationAngle);
                    if (this.transformListener != null) {// 触发变化的回调
                        transformListener.onTransform(scale, rotationAngle);
                    }
                }
                // moveListener receives every move event in both modes, together with the current
                // rotation.
                if (this.moveListener != null) {
                    this.moveListener.onMove(motionEvent, rotationAngle);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The center's screen position is the view's screen position plus half its width and height,
     * truncated to int.
     */
    private int[] getLocation() { // 获取View中心点
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        location[0] = (int) (location[0] + this.getWidth() / 2.0f);
        location[1] = (int) (location[1] + this.getHeight() / 2.0f);
        return location;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // The draw filter turns on anti-aliasing and bitmap filtering for the frame drawing.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));

        // 绘制边框
        if (showBorder) {
            // The stroke width is divided by the horizontal scale so the frame stays about 4 px on
            // screen; at scale 2 the stroke is 2, which is drawn as 4.
            framePaint.setStrokeWidth(4 / getScaleX());
            // The frame is inset by the padding so it outlines the content area that setViewSize
            // reserves.
            drawRect.set(padding, padding, getWidth() - padding , getHeight() - padding);
            canvas.drawRect(drawRect, framePaint);
        }

        canvas.restore();
    }

    private Size viewSize;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // AT_MOST with a very large size lets children report their full height; the shift keeps
        // the size within the bits a measure spec can hold.
        int expandSpec =
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The parent's height limit is used only once it is at least the requested view height.
        // Before setViewSize, or while the parent offers less, the height is measured
        // unconstrained.
        if (viewSize != null && height >= viewSize.getHeight()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    // 变换回调
    public void setOnTransformCallback(TransformListener transformListener) {
        this.transformListener = transformListener;
    }

    public void setOnMoveLayoutTouchListener(DragLayout.MoveListener onMoveLayoutTouchListener) {
        this.moveListener = onMoveLayoutTouchListener;
    }

    public void setOnScaleCallback(DragLayout.ScaleCallback scaleCallback) {
        this.scaleCallback = scaleCallback;
    }

    public void setOnTranslationCallback(DragLayout.TranslationCallback translationCallback) {
        this.translationCallback = translationCallback;
    }

    public DragLayout.MoveListener getOnMoveLayoutTouchListener() {
        return this.moveListener;
    }

    public DragLayout.ScaleCallback getOnScaleCallback() {
        return this.scaleCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While moving is off, any event inside touchRect fires onTapSelected (moves included, not
        // just the first touch) and is consumed; returning false for touches elsewhere lets them
        // reach views below.
        if(!canMove) {// 不可移动
            if(hitTest(event)) {
                if(this.transformListener != null) {
                    this.transformListener.onTapSelected();
                }
                return true;
            }
            return false;
        }
        // While moving is on, every event is consumed, even one outside touchRect.
        handleTouch(event);
        return true;
    }

    public int getOriWidth() {
        return oriWidth;
    }

    public int getOriHeight() {
        return oriHeight;
    }

    public void setBorder(boolean show) {
        showBorder = show;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setBubble(boolean isBubble) {
        this.bubble = isBubble;
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }


    /**
     * Scale is applied equally to both axes; postInvalidate triggers a redraw, so onDraw
     * recomputes the frame stroke for the new scale.
     */
    private void setScaleSize(float size) {
        setScaleX(size);
        setScaleY(size);
        postInvalidate();
    }

    /**
     * Values below 120 (two units of 60) are raised to 120.
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        if(this.minHeight < minUnit * 2) {
            this.minHeight = minUnit * 2;
        }
    }

    /**
     * Values below 180 (three units of 60) are raised to 180.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        if(this.minWidth < minUnit * 3) {
            this.minWidth = minUnit * 3;
        }
    }

    /**
     * The layout size becomes the content size plus the padding on both sides; for example, with
     * 30 px padding, 300 by 200 becomes 360 by 260. The size is stored first, so onMeasure uses it
     * even if updating the layout fails. A failure, such as missing params or params of another
     * type, is logged rather than thrown.
     */
    @Override
    public void setViewSize(Size size) {
        try {
            viewSize = size;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.width = size.getWidth() + padding * 2;
            lp.height = size.getHeight() + padding * 2;
            setLayoutParams(lp);
        } catch (Exception e) {
            LogUtils.exception("MoveLinearLayout",e);
        }
    }
}
