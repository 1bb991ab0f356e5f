/*
 * A RelativeLayout the user can drag with one finger and pinch to scale with two, and also rotate
 * when canDegree is set. Results are applied through the view's translation, scale and rotation
 * properties. A press held 1000 ms without drifting more than 10 px reports a long click to the
 * GestureListener, which can also take over any event by returning true from onTouch. It also
 * carries image metadata such as paths, resource id, type and original size through plain getters
 * and setters.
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
 * 可移动的布局
 */
public class ImageFixMoveLayout extends RelativeLayout {

    private String imgUrlPath;//服务器图片路径
    private String imgLocalPath;//本地图片路径
    private String imgBitmapPath;
    private int imgLocalId;//本地资源图片
    private int imgType;
    private MoveLayout.ScaleCallback scaleCallback;
    private String editBg;
    private GestureListener touchListener;
    private MoveLayout.MoveTouchListener onMoveLayoutTouchListener;

    /**
     * Raw screen coordinates are used because setTranslation moves the view, which would shift
     * coordinates measured inside it. translationX, translationY and rotation hold the running
     * totals.
     */
    private float lastRawX, lastRawY, translationX, translationY, rotation, startDistance, startAngle;
    /**
     * The down point, used only to measure the 10 px long-press drift.
     */
    private float downRawX, downRawY;

    /**
     * touchMode is 0 when idle, 1 for a one-finger drag and 2 for a two-finger pinch; minSize sets
     * the floors in setMinHeight and setMinWidth.
     */
    private int touchMode, identity = 0, minSize = 60, minHeight = 120, minWidth = 180;
    /**
     * Time of the latest ACTION_DOWN; a pending long-press check fires only if it still matches.
     */
    private long downTime;
    private float defaultScale = 1.0f;
    private boolean longPressPending, bubble = false, canMove = true, canDegree = false;

    private Paint borderPaint;
    private int oriWidth;
    private int oriHeight;
    private boolean border = true;
    private int pendingTaps = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean longPressed = false;
    private boolean scaled = false;
    /**
     * Applied to both axes and carried over from one pinch to the next.
     */
    private float scaleFactor = 1.0f;
    private int defaultWidth;
    private int defaultHeight;

    public ImageFixMoveLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ImageFixMoveLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    /**
     * 计算旋转角度
     *
     * @param event 多点
     * @return 角度
     */
    private float angle(MotionEvent event) {
        // Degrees of the vector from the second pointer to the first, taken from atan2 and so
        // within -180..180. Example: first pointer (10,10) and second (0,0) give 45. Requires two
        // pointers.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 计算间距
     *
     * @param event 多点
     * @return 距离
     */
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers; (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void initPaint(Context context) {
        borderPaint = new Paint();
        borderPaint.setColor(Color.RED);
        borderPaint.setStrokeWidth(5f);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Both default sizes are 500.
        defaultHeight=500;
        defaultWidth=500;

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
        return imgBitmapPath;
    }

    public int getImgType() {
        return imgType;
    }

    public String getImgUrlPath() {
        return imgUrlPath;
    }

    public MoveLayout.MoveTouchListener getOnMoveLayoutTouchListener() {
        return onMoveLayoutTouchListener;
    }

    public MoveLayout.ScaleCallback getOnScaleCallback() {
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
        // When the listener returns true, the event is consumed before any drag, scale or
        // long-press handling.
        if (touchListener != null && touchListener.onTouch(ImageFixMoveLayout.this, event))
            return true;
        // Returning false leaves the gesture unconsumed.
        if (!canMove)
            return false;
        // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
        // any finger.
        final int ev = event.getAction() & MotionEvent.ACTION_MASK;
        switch (ev) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                downRawX = lastRawX;
                downRawY = lastRawY;
                longPressPending = true;
                downTime = System.currentTimeMillis();
                // Captured so the check can tell whether a newer ACTION_DOWN came before it ran.
                final long pressTime = downTime;

                //长按判断
                MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Fires only if no drift, second finger, lift or cancel has cleared
                        // longPressPending and no later press has replaced downTime.
                        if (longPressPending && downTime == pressTime && touchListener != null) {
                            touchListener.onLongClick(ImageFixMoveLayout.this);
                        }
                    }
                }, 1000);
                break;
            //多点触控
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch and cancels the long press.
                touchMode = 2;

                longPressPending = false;
                // startDistance is recorded once per POINTER_DOWN.
                startDistance = spacing(event);
                if (canDegree)
                    startAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // More than 10 px on either axis from the down point counts as a drag and cancels
                // the long press.
                if (Math.abs(event.getRawX() - downRawX) > 10 || Math.abs(event.getRawY() - downRawY) > 10) {
                    longPressPending = false;
                }
                //移动
                if (touchMode == 1) {
                    // Offsets come from the field totals rather than getTranslationX(), and the
                    // view's translation is set from those totals on each drag.
                    translationX += event.getRawX() - lastRawX;
                    translationY += event.getRawY() - lastRawY;
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (touchMode == 2) {
                    // Two fingers at the same point give startDistance 0; the event is consumed
                    // without scaling to avoid dividing by zero, and onMoveTouch is skipped.
                    if (startDistance == 0) {
                        return true;
                    }
                    // Each move multiplies scaleFactor by the current finger distance over the
                    // distance at POINTER_DOWN.
                    scaleFactor = scaleFactor * spacing(event) / startDistance;
                    longPressPending = false;
                    setScaleX(scaleFactor);
                    setScaleY(scaleFactor);

                    if (scaleCallback != null) {
                        scaleCallback.onScaled(scaleFactor);
                    }
                    if (canDegree) {
                        // Rotation grows by the current angle minus startAngle, and one full turn
                        // is removed outside ±360, so 370 becomes 10.
                        rotation = rotation + angle(event) - startAngle;
                        if (rotation > 360) {
                            rotation -= 360;
                        }
                        if (rotation < -360) {
                            rotation += 360;
                        }
                        setRotation(rotation);
                        if (touchListener != null) {
                            touchListener.onRotation(rotation);
                        }
                    }

                }
                // Every move in any mode reaches onMoveTouch with the accumulated rotation.
                if (onMoveLayoutTouchListener != null) onMoveLayoutTouchListener.onMoveTouch(event, rotation);
                break;
            //多点触控
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture, and a remaining finger does not drag until
                // a new ACTION_DOWN.
                touchMode = 0;
                longPressPending = false;
                break;
        }
        return true;
    }

    public void setBorder(boolean show) {
        border = show;
    }


    public void setBubble(boolean bubble) {
        this.bubble = bubble;
    }

    public void setCanDegree(boolean canDegree) {
        this.canDegree = canDegree;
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

    public void setImgLogcalBitmap(String bitmapPath) {
        this.imgBitmapPath = bitmapPath;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public void setImgUrlPath(String imgUrlPath) {
        this.imgUrlPath = imgUrlPath;
    }


    public void setMinHeight(int height) {
        minHeight = height;
        // The floor is twice minSize, 120 with minSize 60, so setMinHeight(50) stores 120.
        if (minHeight < minSize * 2) {
            minHeight = minSize * 2;
        }
    }

    public void setMinWidth(int width) {
        minWidth = width;
        // The floor is three times minSize, 180 with minSize 60, so setMinWidth(100) stores 180.
        if (minWidth < minSize * 3) {
            minWidth = minSize * 3;
        }
    }

    public void setOnMoveLayoutTouchListener(MoveLayout.MoveTouchListener onMoveLayoutTouchListener) {
        this.onMoveLayoutTouchListener = onMoveLayoutTouchListener;
    }

    public void setOnScaleCallback(MoveLayout.ScaleCallback callback) {
        this.scaleCallback = callback;
    }


    /**
     * An overload taking GestureListener; it only sets the listener that onTouchEvent consults and
     * leaves View.setOnTouchListener(OnTouchListener) untouched.
     */
    public void setOnTouchListener(GestureListener onTouchListener) {
        touchListener = onTouchListener;
    }

    public void setOriHeight(int oriHeight) {
        this.oriHeight = oriHeight;
    }

    public void setOriWidth(int oriWidth) {
        this.oriWidth = oriWidth;
    }


    /**
     * Sees each event first through onTouch; returning true consumes it.
     */
    public interface GestureListener {
        /**
         * Called at most once per press, when the long-press check fires.
         */
        public void onLongClick(View view);
        boolean onTouch(View view, MotionEvent event);
        /**
         * Receives the accumulated rotation in degrees after each rotating move.
         */
        void onRotation(float rotation);
    }

}
