/*
 * Draws an editable rectangular mask overlay: a horizontal row of a left icon, a central column
 * and a stretch-right handle, plus a corner handle at the bottom right. The central column holds a
 * top icon, a translucent content rectangle with a centre dot and a rounded-border overlay, and a
 * stretch-down handle. The rectangle's size lives in contentLayout's layout params; each
 * touch-driven resize edits them and reports the result, with the accumulated rotation, through
 * RectListener.onResize. One finger on the body drags the view by translation, while two fingers
 * scale both sides from their sizes at the second touch and rotate the whole view. The edge
 * handles consume their own touches and stretch one side, and the corner handle changes the
 * overlay's corner radius and reports it through onScale.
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

public class MaskRectView extends BaseMaskView {
    private RectListener listener;
    /**
     * Multiplier for the starting corner radius, which is max(width, height) * scaleFactor / 3.
     */
    private float scaleFactor;
    /**
     * Full-size overlay inside contentLayout whose rounded, bordered background is what draws the
     * rectangle. The corner handle swaps its background to change the radius.
     */
    private View contentHandle;
    private PointF anchorPosition;
    /**
     * Set to 1 for a one-finger drag, 2 for a pinch, and 0 after any finger lifts. ACTION_MOVE
     * acts only in modes 1 and 2.
     */
    private int touchMode;
    private float downRawX;
    private float downRawY;
    private float downTranslationX;
    private float downTranslationY;
    private float startDistance;
    private float startAngle;
    private float fingerDeltaY;
    private float fingerDeltaX;
    private RelativeLayout anchorView;
    /**
     * Content height and width when the second finger landed. The pinch scales from these values
     * rather than from the live size.
     */
    private int startHeight;
    private int startWidth;
    private RelativeLayout contentLayout;
    private View centerHandle;
    private Context context;
    private int anchorBottom;
    private float startTranslationY;
    private float startTranslationX;
    /**
     * Rotation in degrees, accumulated across pinches, applied with setRotation and passed along
     * in every onResize.
     */
    private float rotation;

    public MaskRectView(Context context, PointF anchorPosition, PointF rectSize, RelativeLayout anchorView, float scaleFactor, RectListener listener) {
        super(context);
        touchMode = 1;
        this.anchorView = anchorView;
        this.anchorPosition = anchorPosition;
        // Stores rectSize in the inherited size field, which buildRect and getCenterRect read for
        // the rectangle's starting dimensions.
        this.size = rectSize;
        this.scaleFactor = scaleFactor;
        this.context = context;
        this.anchorBottom = anchorView.getTop() + anchorView.getHeight();
        this.listener = listener;
        // This 30dp padding equals the top icon row (a 20dp icon plus its 10dp margin), which the
        // translation formula skips so the rectangle itself is centred on the anchor.
        padding = DensityUtils.dpToPx(context, 30);
        init();
    }

    /**
     * Builds the row, wires the width and corner handles, and places the view by translation. It
     * depends on getCenterRect having created contentLayout and contentHandle.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void buildRect() {
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(layoutParams1);
        setId(R.id.iv_rect);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        int iconSize = DensityUtils.dpToPx(context, 20);
        ImageView iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.rightMargin = DensityUtils.dpToPx(context, 10);
        layout.addView(iconView, iconParams);
        // Besides returning the column, this call assigns contentLayout, centerHandle and
        // contentHandle, which the touch listeners below read when touched.
        LinearLayout centerRect = getCenterRect();
        layout.addView(centerRect);
        // handle that stretches the width
        ImageView iconView1 = new ImageView(context);
        iconView1.setImageResource(R.drawable.mask_extend);

        LinearLayout.LayoutParams iconParams1 = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams1.gravity = Gravity.CENTER_VERTICAL;
        iconParams1.leftMargin = DensityUtils.dpToPx(context, 10);
        layout.addView(iconView1, iconParams1);
        iconView1.setOnTouchListener(new OnTouchListener() {
            private float downRawX;
            private float downRawY;
            private int startWidth;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = motionEvent.getRawX();
                        downRawY = motionEvent.getRawY();
                        startWidth = contentLayout.getLayoutParams().width;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The distance is Euclidean from the down point, so vertical motion counts
                        // too; only the sign of the horizontal motion picks grow or shrink.
                        // Example: start 200, finger moved 30 right and 40 down gives distance 50
                        // and width 250, while the same move to the left gives 150.
                        float distance = getDistance(downRawX, downRawY, motionEvent.getRawX(), motionEvent.getRawY());
                        ViewGroup.LayoutParams contentParams = contentLayout.getLayoutParams();
                        if (motionEvent.getRawX() - downRawX > 0) {
                            // Width is floored at 1 px so the rectangle never collapses to zero or
                            // goes negative.
                            contentParams.width = Math.max((int) (startWidth + distance), 1);
                        } else {
                            contentParams.width = Math.max((int) (startWidth - distance), 1);
                        }
                        contentLayout.setLayoutParams(contentParams);
                        if (listener != null) {
                            // Reports the new width, the unchanged height and the current
                            // rotation.
                            listener.onResize(new Size(contentParams.width, contentParams.height), rotation);
                        }
                        break;
                }
                // Consuming the down keeps the rest of this drag on the handle, so the view's own
                // onTouchEvent does not also drag or pinch the whole view.
                return true;
            }
        });
        addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // corner handle that rounds the rectangle
        ImageView rightHandlerImage = new ImageView(context);
        rightHandlerImage.setImageResource(R.drawable.mask_handler_right);
        FrameLayout.LayoutParams layoutParams11 = new FrameLayout.LayoutParams(iconSize, iconSize);
        layoutParams11.gravity = Gravity.BOTTOM | Gravity.END;
        addView(rightHandlerImage, layoutParams11);
        // Pulls the corner handle 10dp inward from the bottom-right corner on both axes.
        float translationPx = -DensityUtils.dpToPx(context, 10);
        rightHandlerImage.setTranslationX(translationPx);
        rightHandlerImage.setTranslationY(translationPx);
        rightHandlerImage.setOnTouchListener(new OnTouchListener() {
            private float downRawY;
            private float downRawX;
            private float downTranslationX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downTranslationX = rightHandlerImage.getTranslationX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (contentHandle != null) {
                            // ignore small vertical movements
                            if (Math.abs(event.getRawY() - downRawY) <= 5) {
                                return true;
                            }
                            // dragging down rounds the corners, dragging up resets them
                            if (event.getRawY() >= downRawY) {
                                // The radius is a third of the drag distance, with the distance
                                // capped at the longer side, and onScale receives that distance as
                                // a fraction of the longer side. Example: sides 300 x 200 and a
                                // drag of 150 give radius 50 and scale 0.5, while a drag of 400 is
                                // capped at 300, giving radius 100 and scale 1.
                                float distance = getDistance(downRawX, downRawY, event.getRawX(), event.getRawY());
                                float maxLength = Math.max(contentLayout.getLayoutParams().width, contentLayout.getLayoutParams().height);
                                distance = Math.min(distance, maxLength);
                                contentHandle.setBackground(createBackground(distance / 3));
                                float newScale = distance / maxLength;
                                if (listener != null) {
                                    listener.onScale(newScale);
                                }
                            } else {
                                // Any upward drag past the threshold resets the rectangle to
                                // square corners and reports 0.
                                contentHandle.setBackground(createBackground(0));
                                if (listener != null) {
                                    listener.onScale(0f);
                                }
                            }

                        }
                        break;
                }
                return true;
            }
        });
        // Example: anchor y 500, height 200 and padding 30 give translationY 370, so the rectangle
        // starts at 400 and is centred on 500.
        setTranslationX(anchorPosition.x);
        setTranslationY(anchorPosition.y - size.y / 2f - padding);
        // Clipping is disabled at every level so that handles and borders may draw past their
        // parents' bounds.
        centerRect.setClipChildren(false);
        layout.setClipChildren(false);
        setClipChildren(false);
    }

    /**
     * Builds the vertical column of top icon, content rectangle of size.x by size.y and
     * stretch-down handle.
     */
    @SuppressLint("ClickableViewAccessibility")
    private LinearLayout getCenterRect() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int iconSize = DensityUtils.dpToPx(context, 20);
        ImageView iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconParams.bottomMargin = DensityUtils.dpToPx(context, 10);
        linearLayout.addView(iconView, iconParams);
        int height = (int) size.y;
        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.colorBlack50));
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams((int) size.x, height);
        contentLayoutParams.gravity = Gravity.CENTER;

        RelativeLayout.LayoutParams centerHandlerParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 12), DensityUtils.dpToPx(context, 12));
        centerHandlerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerHandle = new View(context);
        centerHandle.setBackgroundResource(R.drawable.oval_c1);
        contentLayout.addView(centerHandle, centerHandlerParams);

        contentHandle = new View(context);
        float contentSize = Math.max(size.x, size.y);
        // Example: a 300 x 200 rectangle with factor 0.5 starts with radius 300 * 0.5 / 3 = 50.
        contentHandle.setBackground(createBackground(contentSize * scaleFactor / 3));
        // Because the overlay matches its parent, it follows every change made to contentLayout's
        // size.
        RelativeLayout.LayoutParams contentHandleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.addView(contentHandle, contentHandleParams);
        linearLayout.addView(contentLayout, contentLayoutParams);

        // handle that stretches the height
        ImageView iconView1 = new ImageView(context);
        iconView1.setImageResource(R.drawable.mask_extend_down);

        LinearLayout.LayoutParams iconParams1 = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams1.gravity = Gravity.CENTER_HORIZONTAL;
        iconParams1.topMargin = DensityUtils.dpToPx(context, 10);
        linearLayout.addView(iconView1, iconParams1);
        iconView1.setOnTouchListener(new OnTouchListener() {
            private float downRawX;
            private float downRawY;
            private float downTranslationY;
            private int startHeight;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = motionEvent.getRawX();
                        downRawY = motionEvent.getRawY();
                        downTranslationY = getTranslationY();
                        startHeight = contentLayout.getLayoutParams().height;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Uses the same rule as the width handle, with vertical direction choosing
                        // grow or shrink. Height is floored at 1 px.
                        float distance = getDistance(downRawX, downRawY, motionEvent.getRawX(), motionEvent.getRawY());
                        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                        if (motionEvent.getRawY() - downRawY > 0) {
                            layoutParams.height = Math.max((int) (startHeight + distance), 1);
                        } else {
                            layoutParams.height = Math.max((int) (startHeight - distance), 1);
                        }
                        contentLayout.setLayoutParams(layoutParams);
                        if (listener != null) {
                            // Reports the unchanged width, the new height and the current
                            // rotation.
                            listener.onResize(new Size(layoutParams.width, layoutParams.height), rotation);
                        }
                        break;
                }
                return true;
            }
        });
        return linearLayout;
    }


    /**
     * Angle of the line through the first two pointers, from -180 to 180 degrees.
     */
    private float getAngle(MotionEvent event) {
        double dx = (event.getX(0) - event.getX(1));
        double dy = (event.getY(0) - event.getY(1));
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        return angle;
    }

    /**
     * Straight-line distance computed in doubles and narrowed to float; both edge handles and the
     * corner handle use it for finger travel.
     */
    private float getDistance(double x1, double y1, double x2, double y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Each call builds a new drawable with a translucent fill, a 2dp border and the given corner
     * radius in pixels. Setting it as the background redraws the rectangle.
     */
    private GradientDrawable createBackground(float corner) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(corner);
        gradientDrawable.setColor(getResources().getColor(R.color.colorBlack50));
        gradientDrawable.setStroke(DensityUtils.dpToPx(context, 2), getResources().getColor(R.color.colorC1));
        return gradientDrawable;
    }

    /**
     * Distance between the first two pointers. The pinch divides the current value by the value at
     * the second touch.
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void init() {
        buildRect();
    }

    /**
     * Applies the same factor to both axes and schedules a redraw through postInvalidate.
     */
    private void setScaleSize(float size) {
        setScaleX(size);
        setScaleY(size);
        postInvalidate();
    }

    /**
     * Re-applies a new anchor, size and radius factor: it recomputes the radius, resets the centre
     * dot, resizes the content and repositions the view with the buildRect formula. The cast holds
     * because getCenterRect adds contentLayout to a LinearLayout.
     */
    public void updateRect(PointF anchorPosition, PointF rectSize, float factor) {
        this.anchorPosition = anchorPosition;
        this.size = rectSize;
        this.scaleFactor = factor;
        float contentSize = Math.max(size.x, size.y);
        contentHandle.setBackground(createBackground(contentSize * scaleFactor / 3));

        centerHandle.setBackgroundResource(R.drawable.oval_c1);
        RelativeLayout.LayoutParams centerHandlerParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 12), DensityUtils.dpToPx(context, 12));
        centerHandlerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerHandle.setLayoutParams(centerHandlerParams);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.width = (int) size.x;
        layoutParams.height = (int) size.y;
        contentLayout.setLayoutParams(layoutParams);

        setTranslationX(anchorPosition.x);
        setTranslationY(anchorPosition.y - size.y / 2f - padding);
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking off the pointer index lets pointer-down and pointer-up match whichever finger
        // changed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTranslationX = getTranslationX();
                downTranslationY = getTranslationY();
                if (this.listener != null) {
                    this.listener.onPress();
                }
                break;
            // Any finger lifting ends both gestures. Unlike a press, this is not reported to the
            // listener.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                // Pinch baselines: finger spacing, line angle and content size at the moment the
                // second finger lands.
                startDistance = getSpacing(event);
                startAngle = getAngle(event);
                fingerDeltaX = event.getX(0) - event.getX(1);
                fingerDeltaY = event.getY(0) - event.getY(1);
                startTranslationY = getTranslationY();
                startTranslationX = getTranslationX();
                startHeight = contentLayout.getLayoutParams().height;
                startWidth = contentLayout.getLayoutParams().width;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    float dX = rawX - downRawX;
                    float dY = rawY - downRawY;
                    // Here the view moves itself: its new translation is the translation at down
                    // plus the raw delta. Example: down at (100, 300) and a finger moved by (20,
                    // -10) gives (120, 290).
                    float newX = downTranslationX + dX;
                    float newY = downTranslationY + dY;
                    setTranslationX(newX);
                    setTranslationY(newY);
                    if (listener != null) {
                        listener.onMove(dX, dY);
                    }
                } else if (touchMode == 2) {
                    // two-finger scale and rotate
                    float endDistance = getSpacing(event);
                    // A zero starting spacing yields NaN or infinity and skips resizing, but
                    // rotation and onResize still run. Example: spacing going from 100 to 80 gives
                    // 0.8, turning 300 x 200 into 240 x 160, with no upper limit.
                    float scale = endDistance / startDistance;
                    if (!Float.isNaN(scale) && !Float.isInfinite(scale)) {
                        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                        layoutParams.height = (int) (startHeight * scale);
                        layoutParams.width = (int) (startWidth * scale);
                        contentLayout.setLayoutParams(layoutParams);
                    }
                    float endAngle = getAngle(event);
                    // Adds the angle change since the second finger landed to the running total,
                    // folding totals beyond ±360 back by one turn.
                    rotation = rotation + endAngle - startAngle;
                    if (rotation > 360) {
                        rotation = rotation - 360;
                    }
                    if (rotation < -360) {
                        rotation = rotation + 360;
                    }
                    setRotation(rotation);
                    if (listener != null) {
                        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                        // Reports the size read back after any resize, together with the updated
                        // rotation.
                        listener.onResize(new Size(layoutParams.width, layoutParams.height), rotation);
                    }
                }
                break;
        }
        // Returning true consumes every event so the whole gesture keeps arriving at this view.
        return true;
    }

    /**
     * Host callbacks: raw drag deltas, press, content size with rotation after each touch-driven
     * resize, and the corner-handle fraction from 0 to 1.
     */
    public interface RectListener {
        void onMove(float dX, float dY);

        void onPress();

        void onResize(Size size, float rotation);

        void onScale(float scale);
    }
}
