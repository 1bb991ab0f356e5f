/*
 * Lets the user move a RelativeLayout with one finger and scale and rotate it with two, by writing
 * translation, scale and rotation onto the view itself rather than changing its layout. Drag
 * deltas use raw screen coordinates; pinch and twist compare the two pointers' distance and angle
 * with those saved at the second finger's down. A press held for a second within 10 px fires a
 * long-click through TouchEventListener, which also hears down and up actions and rotation, while
 * MoveTouchListener and ScaleCallback receive moves and scale. The rest is per-instance image
 * metadata kept with getters and setters.
 */
package com.aldatro.video.widget.sign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.aldatro.video.utils.MainThreadHelper;

/**
 * 在父容器内可以通过手势任意移动和缩放旋转的布局
 */

public class MoveLayout extends RelativeLayout {

    /**
     * 触摸监听
     */
    private TouchEventListener touchListener;

    /**
     * 记录标志位 为2时可判断为多点触摸
     */
    private int touchMode;

    /**
     * 存储多点触摸的大小
     */
    private float startSpan;

    /**
     * 记录上次操作x坐标的位置
     */
    private float lastRawX;

    /**
     * 记录上次操作的Y坐标的位置
     */
    private float lastRawY;
    /**
     * Raw position of the first down, used to cancel a long press once the finger strays more than
     * 10 px on either axis.
     */
    private float downRawX, downRawY;

    /**
     * 记录X轴的偏移量
     */
    private float translationX;

    /**
     * 记录Y轴的偏移量
     */
    private float translationY;

    /**
     * 记录旋转的角度
     */
    private float rotation;

    /**
     * 记录双指按屏幕时两指形成的角度
     */
    private float startAngle;

    /**
     * 记录缩放值
     */
    private float scale = 1.0f;

    /**
     * Set to 500 in initPaint and replaced by setMaxSize.
     */
    private int maxHeight;

    private int maxWidth;

    /**
     * 最小高度
     */
    private int minHeight = 120;

    /**
     * 最小宽度
     */
    private int minWidth = 180;

    private float scaleStep = 1.0f;

    /**
     * 是否显示边框
     */
    private boolean border = true;
    private int defaultFlag = 0;
    private int tempCount = 0;
    private int tempIndex = 0;
    private boolean flagY = false;
    private boolean flagZ = false;
    /**
     * 原始宽高
     */
    private int oriWidth, oriHeight;

    private int identity = 0;
    private int imgLocalId;
    private int imgType;
    /**
     * 图片本地链接
     */
    private String imgLocalPath;//文件本地路径

    private String imgUrlPath;//文件网络路径
    private String imgLogcalBitmap;
    private String editBg;

    /**
     * 边框画笔
     */
    private Paint borderPaint;

    /**
     * 最小单位，用于限制最小宽高
     */
    private int minUnit = 60;

    /*** 是否为气泡*/
    private boolean bubble = false;

    /**
     * When false, onTouchEvent refuses every event.
     */
    private boolean canMove = true;

    /**
     * True from a down until movement past 10 px, a second finger, or an up or cancel; the delayed
     * long-click checks it.
     */
    private boolean longPressPending;
    /**
     * Time of the latest down; lets a delayed check from an earlier press see that a newer press
     * replaced it.
     */
    private long pressTime;

    /**
     * Told the new scale on each two-finger move.
     */
    private ScaleCallback scaleCallback;
    /**
     * Gets each move and each up, pointer up or cancel, together with the current rotation.
     */
    private MoveTouchListener moveTouchListener;

    public MoveLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public MoveLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    /**
     * 获取两手指之间的角度
     */
    private float angleBetween(MotionEvent event) {
        // Uses pointers 0 and 1, so it is only called while two are down; the result is in degrees
        // from -180 to 180.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 计算两手指之间的距离
     */
    private float distanceBetween(MotionEvent event) {
        // Example: pointers at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 初始化边框画笔
     */
    private void initPaint(Context context) {
        // Red 5 px anti-aliased stroke; this also sets the default 500 by 500 maximum.
        borderPaint = new Paint();
        borderPaint.setColor(Color.RED);
        borderPaint.setStrokeWidth(5);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        maxHeight = 500;
        maxWidth = 500;
    }

    public String getEditBg() {
        return editBg;
    }

    public int getIdentity() {
        return identity;
    }

    public int getImgLocalId() {
        return imgLocalId;
    }

    public String getImgLocalPath() {
        return imgLocalPath;
    }

    public String getImgLogcalBitmap() {
        return imgLogcalBitmap;
    }

    public int getImgType() {
        return imgType;
    }

    public String getImgUrlPath() {
        return imgUrlPath;
    }

    public MoveTouchListener getOnMoveLayoutTouchListener() {
        return moveTouchListener;
    }

    public ScaleCallback getOnScaleCallback() {
        return scaleCallback;
    }

    public int getOriHeight() {
        return oriHeight;
    }

    public int getOriWidth() {
        return oriWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canMove) {
            return false;
        }
        // Masking drops the pointer index, so a second finger's down and up match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    // The listener gets the full action value.
                    touchListener.onTouchAction(this, event.getAction());
                }
                touchMode = 1;//默认指模式
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                downRawX = lastRawX;
                downRawY = lastRawY;

                longPressPending = true;
                pressTime = System.currentTimeMillis();
                final long downTime = pressTime;
                // Checks again 1 s later and fires only if this press is still the latest and was
                // not cancelled. Example: down at 0 ms, up at 300, down at 500: the first check
                // runs at 1000, sees pressTime 500 rather than 0, and does nothing.
                MainThreadHelper.getInstance().runOnMainDelayed(() -> {
                    if (longPressPending && pressTime == downTime && touchListener != null) {
                        touchListener.onLongClick(this);
                    }
                }, 1000L);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;//多点触控
                longPressPending = false;
                // Span and angle at the second finger's down are the reference for the pinch and
                // twist below.
                startSpan = distanceBetween(event);
                startAngle = angleBetween(event);
                break;
            case MotionEvent.ACTION_POINTER_UP://多点触控抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any pointer going up, even one of two, ends the gesture mode, so the remaining
                // finger neither drags nor pinches until a fresh down.
                touchMode = 0;
                longPressPending = false;
                if (touchListener != null) {
                    touchListener.onTouchAction(this, event.getAction());
                }
                if (moveTouchListener != null) {
                    moveTouchListener.onMoveTouch(event, rotation);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement over 10 px from the down point on either axis cancels the pending
                // long-click.
                if (Math.abs(event.getRawX() - downRawX) > 10 || Math.abs(event.getRawY() - downRawY) > 10) {
                    longPressPending = false;
                }

                if (touchMode == 1) {//单指滑动
                    // Adds the raw-screen delta since the last event to the stored offset; raw
                    // coordinates keep the delta independent of the view's own shift.
                    translationX = translationX + event.getRawX() - lastRawX;
                    translationY = translationY + event.getRawY() - lastRawY;
                    MoveLayout.this.setTranslationX(translationX);
                    MoveLayout.this.setTranslationY(translationY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (touchMode == 2) {//多指操作
                    // A zero start span, with both fingers on one point, would divide by zero
                    // below; returning here also skips moveTouchListener for this event.
                    if (startSpan == 0) {
                        //单点触摸或是数据错误
                        return true;
                    }
                    float currentSpan = distanceBetween(event);//计算当前缩进
                    // startSpan is not updated on move, so each event multiplies the current scale
                    // by the ratio to the start span; with a start span of 100 and a first move at
                    // 110, scale goes from 1.0 to 1.1.
                    scale = scale * currentSpan / startSpan;//计算缩进比例
                    longPressPending = false;
                    MoveLayout.this.setScaleX(scale);
                    MoveLayout.this.setScaleY(scale);
                    if (null != scaleCallback) {
                        scaleCallback.onScaled(scale);
                    }
                    // Adds the angle change since the second finger's down to the running
                    // rotation. Each bound below shifts it once by 360, e.g. 370 becomes 10.
                    rotation = rotation + angleBetween(event) - startAngle; // 计算旋转角度
                    if (rotation > 360) { // 控制旋转角度
                        rotation = rotation - 360;
                    }
                    if (rotation < -360) { // 控制旋转角度
                        rotation = rotation + 360;
                    }
                    MoveLayout.this.setRotation(rotation);//负值为逆时针，正值为顺时针
                    if (touchListener != null) {
                        touchListener.onRotation(rotation);
                    }
                }
                // Reports every move, in either mode, with the rotation as it now stands.
                if (moveTouchListener != null) {
                    moveTouchListener.onMoveTouch(event, rotation);
                }
                break;
            default:
                break;
        }
        // Every event is consumed while movement is allowed.
        return true;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setBubble(boolean bubble) {
        this.bubble = bubble;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setEditBg(String editBg) {
        this.editBg = editBg;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setImgLocalId(int imgLocalId) {
        this.imgLocalId = imgLocalId;
    }

    public void setImgLocalPath(String imgLocalPath) {
        this.imgLocalPath = imgLocalPath;
    }

    public void setImgLogcalBitmap(String imgLogcalBitmap) {
        this.imgLogcalBitmap = imgLogcalBitmap;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public void setImgUrlPath(String imgUrlPath) {
        this.imgUrlPath = imgUrlPath;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        // Not below two min units (120), e.g. setMinHeight(50) stores 120.
        if (minHeight < this.minUnit * 2) {
            this.minHeight = this.minUnit * 2;
        }
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        // Not below three min units (180), e.g. setMinWidth(100) stores 180.
        if (minWidth < this.minUnit * 3) {
            this.minWidth = this.minUnit * 3;
        }
    }

    public void setOnMoveLayoutTouchListener(MoveTouchListener moveTouchListener) {
        this.moveTouchListener = moveTouchListener;
    }

    public void setOnScaleCallback(ScaleCallback callback) {
        this.scaleCallback = callback;
    }

    /**
     * Overloads View.setOnTouchListener with a different listener type; View's own OnTouchListener
     * stays separate.
     */
    public void setOnTouchListener(TouchEventListener listener) {
        touchListener = listener;
    }

    /** The size of the container the layout moves in, the most it can grow to. */
    public void setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public void setOriHeight(int oriHeight) {
        this.oriHeight = oriHeight;
    }

    public void setOriWidth(int oriWidth) {
        this.oriWidth = oriWidth;
    }

    /** A container of move layouts (DragView). */
    public interface OnMoveListener {
    }

    public interface MoveTouchListener {
        public void onMoveTouch(MotionEvent event, float rotation);
    }

    public interface ScaleCallback {
        public void onScaled(float scale);
    }

    /**
     * onTouchAction gets the down and every up or cancel, onLongClick fires after a held second,
     * and onRotation comes on each two-finger move.
     */
    public interface TouchEventListener {
        void onTouchAction(View view, int action);

        void onLongClick(View view);

        void onRotation(float degree);
    }
}
