/*
 * Builds a movable, resizable rectangular mask outline: a single frame holding a center dot and a
 * square-cornered outline `handle`, placed by translation from center and size with zero padding.
 * A one-finger drag moves the view itself and reports the offset through onMove. Two fingers scale
 * the frame by the pinch spread and rotate the whole view, reporting through onResize. The owner
 * can replace size and center through updateSizeAndCenter.
 */
package com.aldatro.video.widget.mask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.template.model.Size;

public class MaskLoveView extends BaseMaskView {

    public interface MaskLoveListener {
        void onMove(float viewMoveX, float viewMoveY);

        void onResize(Size size, float rotation);

        void onDown();
    }

    private Context context;
    private RelativeLayout parent;
    private RelativeLayout frame;
    private View handle;
    private int parentTop;
    private int startHeight, startWidth;
    private float rotation;
    private PointF center;
    private MaskLoveListener listener;
    private int touchMode = 1;
    private float touchDownX;
    private float touchDownY;
    private float dragStartX;
    private float dragStartY;
    private float pinchStartDistance;
    private float pinchStartAngle;
    private float pinchDeltaX;
    private float pinchDeltaY;
    private float pinchStartTranslationX;
    private float pinchStartTranslationY;
    private View dot;

    public MaskLoveView(Context context, PointF center, PointF size, RelativeLayout parent, MaskLoveListener listener) {
        super(context);
        this.parent = parent;
        this.center = center;
        this.size = size;
        this.context = context;
        this.parentTop = parent.getHeight() + parent.getTop();
        this.listener = listener;
        // With no icons above the frame, zero padding makes buildLayout put the frame's top at
        // center.y - size.y / 2 and its middle on center.y. It must be set before init() reads it.
        padding = 0;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buildLayout() {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The view wraps the frame exactly and is centered horizontally, so translationX =
        // center.x offsets the frame's middle from the parent's middle.
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(p);
        setId(R.id.id_mask_layout);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout centerRect = getCenterRect();
        container.addView(centerRect);
        FrameLayout.LayoutParams p_1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(container, p_1);
        this.setTranslationX(center.x);
        this.setTranslationY(center.y - (size.y / 2.0f) - padding);
        centerRect.setClipChildren(false);
        container.setClipChildren(false);
        setClipChildren(false);
    }

    private float angleBetween(MotionEvent event) {
        double rad = Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));
        return (float) Math.toDegrees(rad);
    }

    /**
     * No shape is set, so GradientDrawable draws its default rectangle; a radius of 0 keeps the
     * corners square.
     */
    private GradientDrawable createRoundBackground(float cornerValue) {
        GradientDrawable g = new GradientDrawable();
        g.setCornerRadius(cornerValue);
        g.setColor(getResources().getColor(R.color.transparentColor));
        g.setStroke(DensityUtils.dpToPx(context, 2), getResources().getColor(R.color.transparent60Color));
        return g;
    }

    private float pointerDistance(MotionEvent event) {
        float deltaX = event.getX(0) - event.getX(1);//手指0的X轴-手指1的X轴
        float deltaY = event.getY(0) - event.getY(1);//手指0的Y轴-手指1的Y轴
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);//得到两点的距离
    }

    private void init() {
        buildLayout();
    }

    @SuppressLint("ClickableViewAccessibility")
    private LinearLayout getCenterRect() {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.VERTICAL);
        int centerHeight = (int) size.y;
        frame = new RelativeLayout(context);
        frame.setBackgroundColor(getResources().getColor(R.color.transparentColor));
        LinearLayout.LayoutParams centerP = new LinearLayout.LayoutParams((int) size.x, centerHeight);
        centerP.gravity = Gravity.CENTER;
        dot = new View(context);
        dot.setBackgroundResource(R.mipmap.ic_dot_picture);
        final int dotSize = DensityUtils.dpToPx(context, 12);
        RelativeLayout.LayoutParams dotP = new RelativeLayout.LayoutParams(dotSize, dotSize);
        dotP.addRule(RelativeLayout.CENTER_IN_PARENT);
        frame.addView(dot, dotP);

        handle = new View(context);
        handle.setBackground(createRoundBackground(0));
        RelativeLayout.LayoutParams hp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame.addView(handle, hp);
        l.addView(frame, centerP);
        return l;
    }

    private void setScaleSize(float size) {
        this.setScaleX(size);
        this.setScaleY(size);
        postInvalidate();
    }

    public void updateSizeAndCenter(PointF center, PointF size) {
        this.center = center;
        this.size = size;
        int height = (int) size.y;
        // The dot gets fresh centered 12dp params. The handle needs no update, since MATCH_PARENT
        // makes it follow the frame.
        dot.setBackgroundResource(R.mipmap.ic_dot_picture);
        final int dotSize = DensityUtils.dpToPx(context, 12);
        RelativeLayout.LayoutParams dotP = new RelativeLayout.LayoutParams(dotSize, dotSize);
        dotP.addRule(RelativeLayout.CENTER_IN_PARENT);
        dot.setLayoutParams(dotP);

        LinearLayout.LayoutParams frameP = (LinearLayout.LayoutParams) frame.getLayoutParams();
        frameP.width = (int) this.size.x;
        frameP.height = height;
        frame.setLayoutParams(frameP);

        // Same placement as buildLayout.
        this.setTranslationX(this.center.x);
        this.setTranslationY(this.center.y - (this.size.y/ 2.0f) - padding);
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = 1;
                this.touchDownX = event.getRawX();
                this.touchDownY = event.getRawY();
                this.dragStartX = getTranslationX();
                this.dragStartY = getTranslationY();
                if (listener != null) {
                    listener.onDown();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchMode = 2;
                // Spread, angle and frame size are captured here, so each move scales and rotates
                // relative to the pinch start.
                pinchStartDistance = pointerDistance(event);
                pinchStartAngle = angleBetween(event);

                pinchDeltaX = event.getX(0) - event.getX(1);
                pinchDeltaY = event.getY(0) - event.getY(1);

                pinchStartTranslationY = this.getTranslationY();
                pinchStartTranslationX = this.getTranslationX();

                startHeight = frame.getLayoutParams().height;
                startWidth = frame.getLayoutParams().width;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                touchMode = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == 1) {
                    // Raw screen coordinates are used because the view moves under the finger, and
                    // view-relative ones would shift with each translation. Starting at
                    // translation (40, 260) with the finger moved by (15, -20) places the view at
                    // (55, 240).
                    final float xDiff = event.getRawX() - touchDownX;
                    final float yDiff = event.getRawY() - touchDownY;
                    float newX = dragStartX + xDiff;
                    float newY = dragStartY + yDiff;
                    setTranslationX(newX);
                    setTranslationY(newY);
                    if (listener != null) {
                        listener.onMove(xDiff, yDiff);
                    }
                } else if (touchMode == 2) {
                    // Ratio of current to starting spread: 120 px over 80 px gives 1.5 and scales
                    // a 100 by 100 frame to 150 by 150. A zero starting spread gives NaN or
                    // Infinity and leaves the frame unchanged.
                    float p = pointerDistance(event) / pinchStartDistance;
                    if (!Float.isNaN(p) && !Float.isInfinite(p)) {
                        ViewGroup.LayoutParams frameP = frame.getLayoutParams();
                        frameP.height = (int) (startHeight * p);
                        frameP.width = (int) (startWidth * p);
                        frame.setLayoutParams(frameP);
                    }
                    rotation = rotation + angleBetween(event) - pinchStartAngle;
                    // Wraps by one 360 step per move, so -370 becomes -10.
                    if (rotation > 360) {
                        rotation -= 360;
                    }
                    if (rotation < -360) {
                        rotation += 360;
                    }
                    // Rotates the whole view around its pivot; the listener receives the same
                    // angle with the frame's current size.
                    setRotation(rotation);
                    if (listener != null) {
                        ViewGroup.LayoutParams frameP = frame.getLayoutParams();
                        listener.onResize(new Size(frameP.width, frameP.height), rotation);
                    }
                }
                break;
            }
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
