/*
 * Builds a movable, resizable oval mask outline as a row of icons around a column whose middle
 * `frame` holds a center dot and the oval `handle`, with the whole view placed by translation from
 * center and size. The right icon drags the frame's width and the bottom icon its height,
 * rebuilding the outline each time; two fingers pinch-scale and rotate. Every size change goes to
 * the listener as onResize with the current rotation, while a one-finger drag only reports its
 * offset through onMove. The constructor sets size, padding and strokeWidth before init() because
 * building the layout reads them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.template.model.Size;

public class MaskCircleView extends BaseMaskView {

    public interface MaskCircleListener {
        void onMove(float viewMoveX, float viewMoveY);

        void onResize(Size size, float rotation);

        void onDown();
    }

    private Context context;
    private LinearLayout container;
    private LinearLayout centerRect;
    private RelativeLayout parent;
    private RelativeLayout frame;
    private View handle;
    private int parentTop;
    private int startHeight, startWidth;
    private float rotation;
    private PointF center;
    private int strokeWidth;
    private MaskCircleListener listener;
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

    public MaskCircleView(Context context, PointF center, PointF size, RelativeLayout parent, MaskCircleListener listener) {
        super(context);
        this.parent = parent;
        this.center = center;
        this.size = size;
        this.context = context;
        this.parentTop = parent.getHeight() + parent.getTop();
        this.listener = listener;
        // These must be set before init(): createRoundBackground reads strokeWidth, and
        // buildLayout reads padding for the vertical placement.
        this.strokeWidth = DensityUtils.dpToPx(context, 2);
        padding = DensityUtils.dpToPx(context, 30);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buildLayout() {
        // WRAP_CONTENT with CENTER_HORIZONTAL centers the view in the RelativeLayout parent, so
        // the translations set below are offsets from that centered spot.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(p);
        setId(R.id.id_mask_layout);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        final int iconSize = DensityUtils.dpToPx(context, 20);
        ImageView leftImg = new ImageView(context);
        LinearLayout.LayoutParams leftP = new LinearLayout.LayoutParams(iconSize, iconSize);
        leftP.gravity = Gravity.CENTER_VERTICAL;
        leftP.rightMargin = DensityUtils.dpToPx(context, 10);
        container.addView(leftImg, leftP);
        centerRect = getCenterRect();
        container.addView(centerRect);
        ImageView rightImg = new ImageView(context);
        rightImg.setImageResource(R.mipmap.icon_mask_circle_drag);
        LinearLayout.LayoutParams rightP = new LinearLayout.LayoutParams(iconSize, iconSize);
        rightP.gravity = Gravity.CENTER_VERTICAL;
        rightP.leftMargin = DensityUtils.dpToPx(context, 10);
        container.addView(rightImg, rightP);
        // Width follows the straight-line distance from the touch-down point, signed only by the
        // horizontal direction. From startWidth 200, moving 30 right and 40 down gives distance 50
        // and width 250, while 30 left and 40 down gives 150, with a 1 px floor.
        rightImg.setOnTouchListener(new OnTouchListener() {
            private float downX;
            private float downY;
            private int startWidth;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Width is read at touch-down so each move sets it from the gesture start
                        // rather than adding up across moves.
                        startWidth = frame.getLayoutParams().width;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float distance = distance(downX, downY, event.getRawX(), event.getRawY());
                        ViewGroup.LayoutParams p = frame.getLayoutParams();
                        if (event.getRawX() - downX > 0) {
                            p.width = Math.max((int) (startWidth + distance), 1);
                        } else {
                            p.width = Math.max((int) (startWidth - distance), 1);
                        }
                        frame.setLayoutParams(p);
                        // The outline is rebuilt on every move so its stroke follows the new frame
                        // size; the radius is the larger side.
                        handle.setBackground(createRoundBackground(Math.max(frame.getLayoutParams().width, frame.getLayoutParams().height)));
                        if (listener != null) {
                            listener.onResize(new Size(p.width, p.height), rotation);
                        }
                        break;
                    }
                }
                return true;
            }
        });
        FrameLayout.LayoutParams p_1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p_1.gravity = Gravity.CENTER_VERTICAL;
        addView(container, p_1);
        // CENTER_HORIZONTAL centers this view, and the icon columns on both sides are equal, so
        // center.x is the frame's offset from the parent's middle.
        this.setTranslationX(center.x);
        // The top icon (20dp) plus its 10dp margin equals the 30dp padding, so the frame's top
        // lands at center.y - size.y / 2 and its middle on center.y. For center.y 500 and size.y
        // 300, the frame spans 350 to 650 below the view's laid-out top.
        this.setTranslationY(center.y - (size.y / 2.0f) - padding);
        // Clipping is turned off at all three nested levels, since any level left on would still
        // cut off children drawn past its bounds.
        centerRect.setClipChildren(false);
        container.setClipChildren(false);
        setClipChildren(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private LinearLayout getCenterRect() {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.VERTICAL);
        final int iconSize = DensityUtils.dpToPx(context, 20);
        ImageView topImg = new ImageView(context);
        LinearLayout.LayoutParams topP = new LinearLayout.LayoutParams(iconSize, iconSize);
        topP.gravity = Gravity.CENTER_HORIZONTAL;
        topP.bottomMargin = DensityUtils.dpToPx(context, 10);
        l.addView(topImg, topP);
        int centerHeight = (int) size.y;
        frame = new RelativeLayout(context);
        frame.setBackgroundColor(getResources().getColor(R.color.transparentColor));
        LinearLayout.LayoutParams centerP = new LinearLayout.LayoutParams((int) size.x, centerHeight);
        centerP.gravity = Gravity.CENTER;

        final int dotSize = DensityUtils.dpToPx(context, 12);
        View dotView = new View(context);
        dotView.setBackgroundResource(R.mipmap.ic_dot_picture);
        RelativeLayout.LayoutParams dotP = new RelativeLayout.LayoutParams(dotSize, dotSize);
        dotP.addRule(RelativeLayout.CENTER_IN_PARENT);
        frame.addView(dotView, dotP);

        handle = new View(context);
        // The radius is the larger of the two sides, as in the resize listeners.
        float minValue = Math.max(size.x, size.y);
        handle.setBackground(createRoundBackground(minValue));
        RelativeLayout.LayoutParams hp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frame.addView(handle, hp);

        l.addView(frame, centerP);
        ImageView bottomImg = new ImageView(context);
        bottomImg.setImageResource(R.mipmap.icon_ratio_circle);
        LinearLayout.LayoutParams bottomP = new LinearLayout.LayoutParams(iconSize, iconSize);
        bottomP.gravity = Gravity.CENTER_HORIZONTAL;
        bottomP.topMargin = DensityUtils.dpToPx(context, 10);
        l.addView(bottomImg, bottomP);
        // Mirrors the right icon's listener for height: the distance from touch-down is added when
        // the finger moves down and subtracted when it moves up, with a 1 px floor.
        bottomImg.setOnTouchListener(new OnTouchListener() {
            private float downX;
            private float downY;
            private int startHeight;
            private float startTranslationY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startTranslationY = MaskCircleView.this.getTranslationY();
                        startHeight = frame.getLayoutParams().height;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float distance = distance(downX, downY, event.getRawX(), event.getRawY());
                        ViewGroup.LayoutParams p = frame.getLayoutParams();
                        if (event.getRawY() - downY > 0) {
                            p.height = Math.max((int) (startHeight + distance), 1);
                        } else {
                            p.height = Math.max((int) (startHeight - distance), 1);
                        }
                        frame.setLayoutParams(p);
                        handle.setBackground(createRoundBackground(Math.max(frame.getLayoutParams().width, frame.getLayoutParams().height)));
                        if (listener != null) {
                            listener.onResize(new Size(p.width, p.height), rotation);
                        }
                        break;
                    }
                }
                return true;
            }
        });
        return l;
    }

    /**
     * Gives the angle in degrees of the line from pointer 1 to pointer 0, from -180 to 180 via
     * atan2; pointer 0 at (100, 100) and pointer 1 at (0, 0) give 45. It needs two pointers, so
     * only the pinch paths call it.
     */
    private float angleBetween(MotionEvent event) {
        double rad = Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));
        return (float) Math.toDegrees(rad);
    }

    /**
     * Plain Euclidean distance, used by the icon drag listeners with raw screen coordinates; (0,
     * 0) to (30, 40) gives 50.
     */
    private float distance(double x1, double y1, double x2, double y2) {
        return (float) (Math.sqrt(Math.pow((x1 - x2), 2D) + Math.pow((y1 - y2), 2D)));
    }

    /**
     * Draws a transparent oval with a strokeWidth border in transparent60Color over the drawable's
     * bounds.
     */
    private GradientDrawable createRoundBackground(float cornerValue) {
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.OVAL);
        g.setCornerRadius(cornerValue);
        g.setColor(getResources().getColor(R.color.transparentColor));
        g.setStroke(strokeWidth, getResources().getColor(R.color.transparent60Color));
        return g;
    }

    /**
     * Measures the distance between pointers 0 and 1 in this view's coordinates; the pinch scale
     * is the ratio of two of these values.
     */
    private float pointerDistance(MotionEvent event) {
        float deltaX = event.getX(0) - event.getX(1);//手指0的X轴-手指1的X轴
        float deltaY = event.getY(0) - event.getY(1);//手指0的Y轴-手指1的Y轴
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);//得到两点的距离
    }

    private void init() {
        buildLayout();
    }

    private void setScaleSize(float size) {
        this.setScaleX(size);
        this.setScaleY(size);
        postInvalidate();
    }

    /**
     * Applies a new center and size from outside: the frame gets the new pixel size, and the view
     * is placed with the same formula as buildLayout. onMeasure then checks the parent height
     * against the new size.y.
     */
    public void updateSizeAndCenter(PointF center, PointF size) {
        this.center = center;
        this.size = size;
        // The cast holds because frame sits in a LinearLayout.
        LinearLayout.LayoutParams frameP = (LinearLayout.LayoutParams) frame.getLayoutParams();
        frameP.width = (int) this.size.x;
        frameP.height = (int) this.size.y;
        frame.setLayoutParams(frameP);

        this.setTranslationX(this.center.x);
        this.setTranslationY(this.center.y - (this.size.y / 2.0f) - padding);
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking keeps second-finger down and up events apart from their pointer index bits.
        // touchMode is 1 for a drag, 2 for a pinch and 0 after any finger lifts, so a finger left
        // down after a pinch moves nothing until the next ACTION_DOWN.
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
                // Distance, angle and frame size are captured when the second finger lands, so
                // each move scales from these start values.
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
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touchMode = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == 1) {
                    // Raw screen coordinates keep the offset steady if the view is moved while the
                    // finger is down. The view isn't moved here; only the offset since ACTION_DOWN
                    // goes to onMove.
                    final float xDiff = event.getRawX() - touchDownX;
                    final float yDiff = event.getRawY() - touchDownY;
                    if (listener != null) {
                        listener.onMove(xDiff, yDiff);
                    }
                } else if (touchMode == 2) {
                    // Scale ratio against the starting spread: 100 px growing to 150 px gives 1.5
                    // and turns a 200 by 300 frame into 300 by 450. A zero starting spread gives
                    // NaN or Infinity, and the resize is skipped.
                    float p = pointerDistance(event) / pinchStartDistance;
                    if (!Float.isNaN(p) && !Float.isInfinite(p)) {
                        ViewGroup.LayoutParams frameP = frame.getLayoutParams();
                        frameP.height = (int) (startHeight * p);
                        frameP.width = (int) (startWidth * p);
                        frame.setLayoutParams(frameP);
                    }
                    rotation = rotation + angleBetween(event) - pinchStartAngle;
                    // Wraps by a single 360 step per move, so 370 becomes 10 and -370 becomes -10.
                    if (rotation > 360) {
                        rotation -= 360;
                    }
                    if (rotation < -360) {
                        rotation += 360;
                    }
                    setRotation(rotation);
                    if (listener != null) {
                        // The size is reported even when the scale was skipped, so the listener
                        // always gets the current size with the rotation.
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
