/*
 * A movable, scalable and rotatable frame view for an edit canvas: a padded RelativeLayout that
 * draws a border inside its padding and hosts image-view handles for delete, edit,
 * rotate-and-scale and two one-axis stretches. When canMove is set, touches on the frame go from
 * onTouchEvent to handleTouch, which applies one-finger drags and two-finger pinch-rotate straight
 * to the view's translation, scale and rotation and reports each step through the callbacks. The
 * handle listeners only compute factors and pass them to TransformCallback without changing the
 * view. translateX/Y, scale and rotation accumulate across gestures, and setViewSize stores the
 * size that onMeasure compares against. The class also carries image metadata through plain
 * getters and setters.
 */
package com.aldatro.video.ui.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.JYVideoRelativeLayout;

public class DragLayout extends JYVideoRelativeLayout {
    private Bitmap topLeftBitmap;
    private String urlPath;
    private String localPath;
    private String logcalBitmap;
    private int imgType;
    private int localId;
    private int identity;
    private ImageView topRightIcon;
    private ImageView topLeftIcon;
    private ImageView bottomRightIcon;
    private ImageView rightScaleIcon;
    private ImageView bottomScaleIcon;
    private Bitmap rotateHandleBitmap;
    private Bitmap frameBitmap;
    private Rect bitmapBounds;
    private Rect touchBounds;
    private Rect borderRect;
    private Paint outlinePaint;
    private float initialScale;
    private float scale;
    private boolean borderVisible;
    private Paint borderPaint;
    private int minHeight;
    private int minWidth;
    private int padding;
    private int oriWidth;
    private int oriHeight;
    private int maxWidth;
    private int maxHeight;
    private int handleInset;
    /**
     * Also takes the value 2 while two fingers are down; ACTION_MOVE acts only on 1 or 2.
     */
    private int touchMode; // 1 drag    0 not
    private float lastTouchX, lastTouchY; // Store last touch coordinates
    private float pressX, pressY; // Where the finger went down
    private float startDistance; // Store the distance between two touch points at the last event
    private float startAngle;
    /**
     * Running totals of the raw finger deltas, written onto the view with setTranslationX/Y, so a
     * translation set elsewhere is replaced on the next drag.
     */
    private float translateX, translateY;
    private boolean longPressPending;
    private long pressTime;
    private int selectionState;
    private String editBg;
    private int minUnit;
    /**
     * Set by setViewSize; onMeasure compares the parent's offered height against its height.
     */
    private Size viewSize;
    private MoveListener moveListener;
    private GestureCallback gestureListener;
    private ScaleCallback scaleCallback;
    private TranslationCallback translationCallback;
    private TransformCallback transformCallback;
    private boolean isBubble;//判断view内容是否是气泡
    /**
     * False after init; while false, onTouchEvent never reaches handleTouch.
     */
    private boolean canMove;
    private int activePointer;
    /**
     * Accumulated pinch rotation in degrees, held between -360 and 360 by one wrap step per move.
     */
    private float rotation;
    private int dragCount;

    private boolean isAnimating = false;
    private boolean isScaling = false;

    public DragLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Children are added in order delete, edit, the two stretch handles, then rotate, so later
     * ones draw above earlier ones if they overlap. Each corner icon gets a 20dp box and is shrunk
     * to 0.8, and the stretch handles are hidden until showScaleHandles.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initCornerHandles() {
        topRightIcon = new ImageView(getContext());
        topRightIcon.setImageResource(R.mipmap.img_delete_icon);
        int handlePadding = DensityUtils.dpToPx(getContext(), 20);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(handlePadding, handlePadding);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.addRule(ALIGN_PARENT_END);
        addView(topRightIcon, layoutParams);

        topRightIcon.setScaleX(0.8f);
        topRightIcon.setScaleY(0.8f);

        topRightIcon.setOnClickListener(this::onDeleteClick);
        topLeftIcon = new ImageView(getContext());
        topLeftIcon.setImageResource(R.mipmap.img_edit_icon);
        int padding = DensityUtils.dpToPx(getContext(), 20);

        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(padding, padding);
        leftLayoutParams.addRule(ALIGN_PARENT_TOP);
        leftLayoutParams.addRule(ALIGN_PARENT_START);
        addView(topLeftIcon, leftLayoutParams);
        topLeftIcon.setScaleX(0.8f);
        topLeftIcon.setScaleY(0.8f);
        topLeftIcon.setOnClickListener(this::onEditClick);
        initScaleHandles();
        hideScaleHandles();

        bottomRightIcon = new ImageView(getContext());
        bottomRightIcon.setImageResource(R.mipmap.img_rotate_icon);

        RelativeLayout.LayoutParams bottomRightLayoutParams = new RelativeLayout.LayoutParams(padding, padding);
        bottomRightLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomRightLayoutParams.addRule(ALIGN_PARENT_END);
        addView(bottomRightIcon, bottomRightLayoutParams);
        bottomRightIcon.setScaleX(0.8f);
        bottomRightIcon.setScaleY(0.8f);
        bottomRightIcon.setOnTouchListener(new OnTouchListener() {
            // Converts radians to degrees by hand, matching Math.toDegrees.
            public double toDegrees(double d) {
                return (d * 180.0d) / 3.141592653589793d;
            }

            private PointF startPoint = new PointF();
            private PointF currentPoint = new PointF();
            private PointF lastPoint = new PointF();

            private double distance(PointF startPoint, PointF currentPoint) {
                double dX = currentPoint.x - startPoint.x;
                double dY = currentPoint.y - startPoint.y;

                return Math.sqrt(dX * dX + dY * dY);
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int[] location = getLocation();
                        // The pivot is fixed at press time; getLocation returns the centre, not
                        // the top-left corner.
                        startPoint.set(location[0], location[1]);
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentPoint.set(event.getRawX(), event.getRawY());
                        // Law of cosines on the triangle of centre, previous finger and current
                        // finger gives the angle swept at the centre. Example: centre (0,0),
                        // previous (100,0), current (0,100) gives last=100, now≈141.4, r=100, so
                        // d=0 and the angle is 90 degrees.
                        double last = distance(startPoint, lastPoint);
                        double now = distance(lastPoint, currentPoint);
                        double r = distance(startPoint, currentPoint);
                        final double d = (last * last + r * r - now * now) / (2 * last * r);
                        // Scale is the change in distance from the centre since the previous move,
                        // e.g. 100 to 120 gives 1.2, so each move reports a step factor, not a
                        // total.
                        double scale = r / last;
                        // d is capped at 1 before acos because rounding can push it slightly above
                        // 1 when the finger moves along a radius.
                        double angle = toDegrees(Math.acos(d >= 1 ? 1 : d));
                        PointF l = new PointF(lastPoint.x - startPoint.x, lastPoint.y - startPoint.y);
                        PointF n = new PointF(currentPoint.x - startPoint.x, currentPoint.y - startPoint.y);
                        // The sign of the 2D cross product tells the turn direction; in the
                        // example z=10000>0, so the angle becomes -90, and -45 is sent because the
                        // angle is halved.
                        double z = l.x * n.y - l.y * n.x;
                        if (z > 0) {
                            angle = -angle;
                        }
                        // Updated every move so the next step is measured from here.
                        lastPoint.set(event.getRawX(), event.getRawY());
                        if (transformCallback != null) {
                            transformCallback.onTransform((float) scale, (float) (angle / 2f));
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (transformCallback != null) {
                            transformCallback.onTransformEnd();
                        }
                        break;
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRightScaleHandle() {
        int size = DensityUtils.dpToPx(getContext(), 30);
        rightScaleIcon = new ImageView(getContext());
        rightScaleIcon.setImageResource(R.mipmap.arrow_toolbubble);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (0.4 * size),
                size
        );
        layoutParams.addRule(ALIGN_PARENT_END);
        layoutParams.addRule(CENTER_VERTICAL);

        addView(rightScaleIcon, layoutParams);
        rightScaleIcon.setOnTouchListener(new OnTouchListener() {
            private PointF lastPoint = new PointF();


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The delta since the previous move is taken against the frame's current
                        // width. Example: width 200 and dX +20 give 1.1, and dX -20 gives 0.9,
                        // which is 1 + dX/width in both branches.
                        float dX = event.getRawX() - lastPoint.x;
                        if (transformCallback != null) {
                            if (dX > 0) {
                                transformCallback.onStretch(1 + Math.abs(dX / getWidth()), 1);
                            } else {
                                transformCallback.onStretch(1 - Math.abs((dX / getWidth())), 1);
                            }
                        }
                        // The reference resets every move, so each onStretch factor is a step
                        // relative to the previous move.
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (transformCallback != null) {
                            transformCallback.onTransformEnd();
                        }
                        break;
                }

                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initBottomScaleHandle() {
        int size = DensityUtils.dpToPx(getContext(), 30);
        bottomScaleIcon = new ImageView(getContext());
        bottomScaleIcon.setImageResource(R.mipmap.arrow_toolbubble);
        bottomScaleIcon.setRotation(90);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                size,
                (int) (0.4 * size)
        );
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);

        addView(bottomScaleIcon, layoutParams);
        bottomScaleIcon.setOnTouchListener(new OnTouchListener() {
            private PointF lastPoint = new PointF();


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dY = event.getRawY() - lastPoint.y;
                        if (transformCallback != null) {
                            if (dY > 0) {
                                transformCallback.onStretch(1, 1 + Math.abs(dY / getHeight()));
                            } else {
                                transformCallback.onStretch(1, 1 - Math.abs((dY / getHeight())));
                            }
                        }
                        lastPoint.set(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (transformCallback != null) {
                            transformCallback.onTransformEnd();
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Returns the frame's centre in screen coordinates, the pivot for the rotate handle.
     */
    private int[] getLocation() {
        int[] location = new int[2];

        getLocationOnScreen(location);
        location[0] = (int) (location[0] + getWidth() / 2f);
        location[1] = (int) (location[1] + getHeight() / 2f);

        return location;
    }

    /**
     * Angle in degrees, in the range -180 to 180, of the line from pointer 1 to pointer 0; it
     * needs at least two pointers in the event.
     */
    private float angleBetween(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Straight-line distance between the first two pointers in view-local coordinates.
     */
    private float distanceBetween(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The single-finger and two-finger paths share translateX/Y, scale and rotation, so a gesture
     * continues from the state the last one left.
     */
    private void handleTouch(MotionEvent event) {
        // The action is masked so pointer-down and pointer-up match regardless of pointer index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (gestureListener != null) {
                    // The unmasked action is passed, so a pointer event carries its pointer index
                    // bits.
                    gestureListener.onTouchAction(this, event.getAction());
                }
                touchMode = 1; // Single touch is drag mode
                // Raw coordinates are used because local ones would shift as the view itself moves
                // under the finger.
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                pressX = lastTouchX;
                pressY = lastTouchY;
                longPressPending = true; // Start waiting for a long press
                pressTime = System.currentTimeMillis();
                // After 1000 ms the long click fires only if longPressPending is still true;
                // moving past the slop, a second finger or lifting clears it.
                MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (longPressPending) {
                            if (gestureListener != null) {
                                // 长按一秒后触发
                                gestureListener.onLongClick(DragLayout.this);
                            }
                        }
                    }
                }, 1000);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Two fingers detected, switch to scaling and rotating mode
                touchMode = 2;
                longPressPending = false; // Cancel long press if two fingers are detected
                // Baselines for the first two-finger move; each later move replaces them.
                startDistance = distanceBetween(event); // Calculate initial distance between two touches
                startAngle = angleBetween(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // A 10-pixel raw slop on either axis, from where the finger went down, cancels the
                // pending long press.
                if (Math.abs(event.getRawX() - pressX) > 10 || Math.abs(event.getRawY() - pressY) > 10) {
                    // Cancel long press if the finger moves too much
                    longPressPending = false;
                }
                // Dragging adds raw deltas since the previous event, e.g. translateX 50 with a
                // finger move from 300 to 310 gives 60.
                if (touchMode == 1) {
                    // Handle single finger dragging
                    translateX = translateX + event.getRawX() - lastTouchX;
                    translateY = translateY + event.getRawY() - lastTouchY;
                    setTranslationX(translateX);
                    setTranslationY(translateY);

                    if (translationCallback != null) {
                        translationCallback.onTranslate(translateX, translateY);
                    }

                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();

                    if (transformCallback != null) {
                        transformCallback.onDrag(translateX, translateY);
                    }
                } else if (touchMode == 2) {
                    // Handle two-finger scaling and rotating
                    if (startDistance == 0) {
                        return;
                    }
                    // Each move multiplies the stored scale by the ratio of the current distance
                    // to the previous move's, which then becomes the new startDistance.
                    scale = (scale * distanceBetween(event)) / startDistance;
                    startDistance = distanceBetween(event);
                    longPressPending = false; // Cancel long press if two fingers are detected
                    setScaleSize(scale);

                    if (scaleCallback != null) {
                        scaleCallback.onScale(scale);
                    }

                    // Likewise the angle's change since the previous move is added to the stored
                    // rotation.
                    rotation = rotation + angleBetween(event) - startAngle;
                    startAngle = angleBetween(event);

                    // One wrap per move keeps the value between -360 and 360; e.g. 365 becomes 5.
                    if (rotation > 360) {
                        rotation = rotation - 360;
                    }
                    if (rotation < -360) {
                        rotation = rotation + 360;
                    }

                    setRotation(rotation);

                    if (gestureListener != null) {
                        gestureListener.onRotation(rotation);
                    }
                    if (transformCallback != null) {
                        transformCallback.onTransform(scale, rotation);
                    }
                }
                // Runs after either mode, and also in mode 0 after a finger lifts, with the
                // current rotation.
                if (moveListener != null) {
                    moveListener.onMove(event, rotation);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (gestureListener != null) {
                    gestureListener.onTouchAction(this, event.getAction());
                }
                // Mode drops to 0 even when one finger remains after a pointer-up, so that finger
                // does not drag until a new down.
                touchMode = 0;
                longPressPending = false;

                if (transformCallback != null) {
                    transformCallback.onTransformEnd();
                }

                break;
        }
    }

    /**
     * Called from both constructors before any child exists, then builds the handles last.
     */
    private void init(Context context) {
        // The 10dp padding holds the handles outside the border, which onDraw insets by the same
        // amount.
        padding = DensityUtils.dpToPx(getContext(), 10);
        this.setPaddingLeft(padding);
        this.setPaddingTop(padding);
        this.setPaddingRight(padding);
        this.setPaddingBottom(padding);

        borderVisible = true;
        selectionState = 0;
        identity = 0;
        touchMode = 0;

        // The floors setMinHeight and setMinWidth enforce: 120 and 180.
        minUnit = 60;
        // 最小高度和宽度
        minHeight = 2 * minUnit;
        minWidth = 3 * minUnit;

        initialScale = 1.0f;
        scale = 1.0f;
        handleInset = 60;

        isBubble = false;
        canMove = false;
        activePointer = 0;
        dragCount = 0;

        // The dp-based value replaces the 60 assigned above.
        handleInset = DensityUtils.dpToPx(getContext(), 7);

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.RED); // Set the color for the outline
        outlinePaint.setStrokeWidth(5); // Set the stroke width
        outlinePaint.setAntiAlias(true); // Enable anti-aliasing
        outlinePaint.setStyle(Paint.Style.STROKE); // Set the style to stroke for drawing just the outline

        topLeftBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_edit_icon);
        rotateHandleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_rotate_icon);
        frameBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.layer_bg);
        bitmapBounds = new Rect();
        touchBounds = new Rect();
        borderRect = new Rect();

        maxHeight = 500;
        maxWidth = 500;

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.white)); // 设置边框颜色
        borderPaint.setAntiAlias(true);

        initCornerHandles();
    }

    private void onDeleteClick(View view) {
        if (transformCallback != null) {
            transformCallback.onDeleteClicked();
        }
    }

    /**
     * Scales uniformly about the default pivot, the view's centre.
     */
    private void setScaleSize(float scale) {
        setScaleX(scale);
        setScaleY(scale);
        postInvalidate();
    }

    private void onEditClick(View view) {
        if (transformCallback != null) {
            transformCallback.onEditClicked();
        }
    }

    private void initScaleHandles() {
        initRightScaleHandle();
        initBottomScaleHandle();
    }

    public int getOriHeight() {
        return oriHeight;
    }

    public int getOriWidth() {
        return oriWidth;
    }

    /**
     * Toggles only the edit and rotate icons; the delete icon and the stretch handles keep their
     * own visibility.
     */
    public void setControlsVisible(boolean visible) {
        if (topLeftIcon != null) {
            topLeftIcon.setVisibility(visible ? VISIBLE : GONE);
        }

        if (bottomRightIcon != null) {
            bottomRightIcon.setVisibility(visible ? VISIBLE : GONE);
        }
    }


    public void hideTopLeftIcon() {
        if (topLeftIcon != null) {
            topLeftIcon.setVisibility(GONE);
        }
    }

    public void hideTopRightIcon() {
        if (topRightIcon != null) {
            topRightIcon.setVisibility(GONE);
        }
    }

    public void hideScaleHandles() {
        if (rightScaleIcon != null) {
            rightScaleIcon.setVisibility(GONE);
        }
        if (bottomScaleIcon != null) {
            bottomScaleIcon.setVisibility(GONE);
        }
    }

    public void hideBottomRightIcon() {
        if (bottomRightIcon != null) {
            bottomRightIcon.setVisibility(GONE);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The save/restore keeps the draw filter from reaching drawing after this method.
        canvas.save();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The stroke is divided by the view's scale so the border stays about 4 pixels on screen,
        // e.g. at scale 2 it is 2 pixels wide before the view's scale doubles it.
        borderPaint.setStrokeWidth(4f / getScaleX());

        // Inset by the padding so the border frames the content and the handles sit outside it.
        borderRect.set(padding, padding, getWidth() - padding, getHeight() - padding);
        // draw bounds view
        if (borderVisible) {
            canvas.drawRect(borderRect, borderPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When viewSize is unknown or the parent offers less height than it needs, the height is
        // measured AT_MOST with this fixed large size, so the frame can grow taller than the
        // parent's offer.
        int customHeightMeasureSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.getSize(heightMeasureSpec);


        if (viewSize != null && heightSpec >= viewSize.getHeight()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, customHeightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canMove) {
            if (isInTouchBounds(event)) {
                if (transformCallback != null) {
                    transformCallback.onEditClicked();
                }

                return true;
            } else {
                return false;
            }
        }

        handleTouch(event);

        return true;
    }

    /**
     * Despite the local names, these are view-local coordinates, truncated to int before the Rect
     * test.
     */
    public boolean isInTouchBounds(MotionEvent event) {
        float rawX = event.getX();
        float rawY = event.getY();
        return touchBounds.contains((int) rawX, (int) rawY);
    }

    /**
     * invalidate makes onDraw run again to add or drop the border.
     */
    public void setBorder(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public void setBubble(boolean isBubble) {
        this.isBubble = isBubble;
    }


    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public String getEditBg() {
        return editBg;
    }

    public void setEditBg(String editBg) {
        this.editBg = editBg;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setImgLocalId(int localId) {
        this.localId = localId;
    }

    public int getImgLocalId() {
        return localId;
    }

    public void setImgLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImgLocalPath() {
        return localPath;
    }

    public void setImgLogcalBitmap(String logcalBitmap) {
        this.logcalBitmap = logcalBitmap;
    }

    public String getImgLogcalBitmap() {
        return logcalBitmap;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getImgUrlPath() {
        return urlPath;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutparams) {
        super.setLayoutParams(layoutparams);
    }

    /**
     * Values below 2 * minUnit (120) are raised to 120.
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;

        if (minHeight < minUnit * 2) {
            this.minHeight = minUnit * 2;
        }
    }

    /**
     * Values below 3 * minUnit (180) are raised to 180.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;

        if (minWidth < minUnit * 3) {
            this.minWidth = minUnit * 3;
        }
    }

    public void setOnMoveLayoutTouchListener(MoveListener listener) {
        this.moveListener = listener;
    }

    public MoveListener getOnMoveLayoutTouchListener() {
        return this.moveListener;
    }

    public void setOnScaleCallback(ScaleCallback listener) {
        this.scaleCallback = listener;
    }

    public ScaleCallback getOnScaleCallback() {
        return this.scaleCallback;
    }

    /**
     * This overloads View.setOnTouchListener with a different parameter type, so it sets the
     * gesture callback and leaves any View.OnTouchListener in place.
     */
    public void setOnTouchListener(GestureCallback listener) {
        this.gestureListener = listener;
    }

    public void setOnTransformCallback(TransformCallback transformCallback) {
        this.transformCallback = transformCallback;
    }

    public void setOnTranslationCallback(TranslationCallback callback) {
        this.translationCallback = callback;
    }

    public void setOriHeight(int oriHeight) {
        this.oriHeight = oriHeight;
    }

    public void setOriWidth(int oriWidth) {
        this.oriWidth = oriWidth;
    }

    @Override
    public void setViewSize(Size size) {
        try {
            viewSize = size;
            // If the layout params are null, not RelativeLayout params, or size is null, the
            // exception is logged and the frame keeps its old size; viewSize is stored before that
            // point.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
            layoutParams.width = size.getWidth() + padding * 2;
            layoutParams.height = size.getHeight() + padding * 2;

            this.setLayoutParams(layoutParams);
        } catch (Exception e) {
            LogUtils.exception("MoveLinearLayout", e);
        }
    }

    /**
     * Told on every handled move, with the rotation at that moment.
     */
    public interface MoveListener {
        void onMove(MotionEvent event, float rotation);
    }

    public void showTopRightIcon() {
        if (topRightIcon != null) {
            topRightIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Text frame: the edit and the delete buttons both show.
     */
    public void showTextEditMode() {
        if (topLeftIcon != null) {
            topLeftIcon.setVisibility(VISIBLE);
        }
        showTopRightIcon();
    }

    /**
     * Media frame: the top-right button belongs to text only; the other handles stay as set for the
     * item.
     */
    public void showMediaEditMode() {
        hideTopRightIcon();
    }

    public void showScaleHandles() {
        if (rightScaleIcon != null) {
            rightScaleIcon.setVisibility(VISIBLE);
        }
        if (bottomScaleIcon != null) {
            bottomScaleIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * onTouchAction fires on down and on any finger lifting; onLongClick fires after the 1000 ms
     * hold; onRotation fires on each two-finger move.
     */
    public interface GestureCallback {
        void onTouchAction(View view, int actionType);
        void onLongClick(View view);
        void onRotation(float rotation);
    }

    public interface ScaleCallback {
        void onScale(float scale);
    }

    public interface TranslationCallback {
        void onTranslate(float x, float y);
    }

    /**
     * onTransform gets a step scale and half-angle from the rotate handle, but the total scale and
     * rotation from a pinch. onStretch gets per-move axis factors. onDrag gets the accumulated
     * translation, not a delta.
     */
    public interface TransformCallback {
        void onTransform(float scale, float rotation);
        void onEditClicked();
        void onTransformEnd();
        void onDeleteClicked();
        void onStretch(float scaleX, float scaleY);
        void onDrag(float dX, float dY);
    }
}
