/*
 * Shows a full-width horizontal band as tall as an anchor region, framed by two border lines and
 * two icon rows, and positioned by translation so the band's centre sits on the anchor's y
 * coordinate. The band's height lives in contentLayout's layout params: buildLayout sets it,
 * updateAnchor replaces it, and a two-finger pinch scales it, capped at the anchor view's bottom
 * edge. One finger only reports its raw screen drag to MirrorListener.onMove and does not move the
 * view. Two fingers also rotate the whole view and report scale and accumulated rotation through
 * onTransform. onMeasure derives the view's height from anchorSize, so updateAnchor requests a new
 * layout after changing it.
 */
package com.aldatro.video.widget.mask;

import android.content.Context;
import android.graphics.PointF;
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
public class MaskMirrorView extends FrameLayout {
    /**
     * Size of the anchored region in pixels. Only the y component is read, both as the band height
     * and in onMeasure.
     */
    protected PointF anchorSize;
    /**
     * Set to 30dp, the same as one icon row (a 20dp icon plus its 10dp margin). Subtracting it in
     * the translation lines up the band, not the top icon, with the anchor.
     */
    protected int offsetPx;
    private Context context;
    private View anchorView;
    private PointF anchorPosition;
    private MirrorListener listener;
    /**
     * Set to 1 while one finger drags, 2 once a second finger lands, and 0 after any finger lifts.
     * ACTION_MOVE acts only in modes 1 and 2.
     */
    private int touchMode = 1;
    private int marginPx = 0;
    private float downRawX;
    private float downRawY;
    private float downTranslationX;
    private float downTranslationY;
    private float startTranslationY;
    private float startTranslationX;
    private float fingerDeltaY;
    private float fingerDeltaX;
    private float startDistance;
    private float startAngle;
    /**
     * Rotation in degrees, accumulated across gestures and applied to the whole view with
     * setRotation.
     */
    private float rotation;
    /**
     * Band height in pixels when the second finger landed. The pinch scale multiplies this value,
     * not the current height.
     */
    private int startHeight;
    private RelativeLayout contentLayout;
    private int anchorLeft;
    /**
     * Bottom edge of the anchor view in its parent's coordinates, read once at construction. The
     * pinch never lets the band grow past this many pixels.
     */
    private int anchorBottom;
    private int anchorTop;

    public MaskMirrorView(Context context, PointF anchorPosition, PointF anchorSize, View anchorView, MirrorListener listener) {
        super(context);
        this.anchorView = anchorView;
        this.anchorPosition = anchorPosition;
        this.anchorLeft = anchorView.getLeft();
        this.anchorSize = anchorSize;
        this.context = context;
        this.anchorBottom = anchorView.getTop() + anchorView.getHeight();
        this.anchorTop = anchorView.getTop();
        this.listener = listener;
        // This 2dp value is both the thickness of each border line and the gap counted above the
        // band in the translation and twice in onMeasure.
        marginPx = DensityUtils.dpToPx(context, 2);
        offsetPx = DensityUtils.dpToPx(context, 30);
        init();
    }

    /**
     * Builds a vertical stack of top icon, border line, band with a centred dot, border line and
     * bottom icon, then places the whole view by translation.
     */
    private void buildLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int iconSize = DensityUtils.dpToPx(context, 20);
        ImageView iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconParams.bottomMargin = DensityUtils.dpToPx(context, 10);
        layout.addView(iconView, iconParams);
        // top border line
        View lineView = new View(context);
        lineView.setBackgroundColor(getResources().getColor(R.color.colorC1));
        FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, marginPx);
        layout.addView(lineView, lineLayoutParams);
        int height = (int) anchorSize.y;

        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.colorBlack50));
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        contentLayoutParams.gravity = Gravity.CENTER;
        // center dot
        View centerHandle = new View(context);
        centerHandle.setBackgroundResource(R.drawable.oval_c1);
        int handleSize = DensityUtils.dpToPx(context, 12);
        RelativeLayout.LayoutParams centerHandleParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
        centerHandleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.addView(centerHandle, centerHandleParams);
        layout.addView(contentLayout, contentLayoutParams);
        // bottom border line
        View lineView1 = new View(context);
        lineView1.setBackgroundColor(getResources().getColor(R.color.colorC1));
        LinearLayout.LayoutParams lineLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, marginPx);
        layout.addView(lineView1, lineLayoutParams1);
        ImageView iconView1 = new ImageView(context);
        LinearLayout.LayoutParams iconParams1 = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams1.gravity = Gravity.CENTER_HORIZONTAL;
        iconParams1.topMargin = DensityUtils.dpToPx(context, 10);
        layout.addView(iconView1, iconParams1);

        addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        setTranslationX(anchorPosition.x);
        // Example: with anchor y 500, band height 200, margin 2 and offset 30 px, translationY is
        // 500 - 100 - 2 - 30 = 368. The band then starts at 368 + 30 + 2 = 400 and is centred on
        // 500.
        setTranslationY(anchorPosition.y - height / 2f - marginPx - offsetPx);

        // Clipping is turned off at all three levels so that children can draw past their parents'
        // bounds.
        contentLayout.setClipChildren(false);
        layout.setClipChildren(false);
        setClipChildren(false);
    }

    /**
     * Angle in degrees of the line through the first two pointers.
     */
    private float getAngle(MotionEvent event) {
        double dx = (event.getX(0) - event.getX(1));
        double dy = (event.getY(0) - event.getY(1));
        // atan2 yields -180 to 180 degrees, so the difference between two readings can approach
        // 360 in magnitude.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        return angle;
    }

    /**
     * Distance between the first two pointers.
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void init() {
        buildLayout();
    }

    /**
     * Applies the same factor to both axes and schedules a redraw through postInvalidate, which
     * may be called off the UI thread.
     */
    private void setScaleSize(float size) {
        setScaleX(size);
        setScaleY(size);
        postInvalidate();
    }

    /**
     * Rebuilds the band's height params from the new size and repeats the buildLayout positioning
     * formula. requestLayout is needed because onMeasure reads anchorSize.
     */
    public void updateAnchor(PointF anchorPosition, PointF rectSize) {
        this.anchorPosition = anchorPosition;
        this.anchorSize = rectSize;
        int height = (int) anchorSize.y;
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        contentLayoutParams.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(contentLayoutParams);

        setTranslationX(this.anchorPosition.x);
        setTranslationY(this.anchorPosition.y - height / 2f - marginPx - offsetPx);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (anchorSize != null) {
            // Passes the band height plus both borders and both icon offsets as the height
            // argument instead of the parent's spec. For example, a 200 px band with a 2 px margin
            // and a 30 px offset gives 264.
            super.onMeasure(widthMeasureSpec, (int) (anchorSize.y + marginPx * 2 + offsetPx * 2));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking off the pointer index lets ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // whichever finger changed.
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
            // Lifting any finger, even one of two, ends the gesture and reports release. Later
            // moves do nothing until a new down or pointer-down arrives.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                if (this.listener != null) {
                    this.listener.onRelease();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                // Baselines for the pinch: finger spacing, line angle and band height at the
                // moment the second finger lands.
                startDistance = getSpacing(event);
                startAngle = getAngle(event);
                fingerDeltaX = event.getX(0) - event.getX(1);
                fingerDeltaY = event.getY(0) - event.getY(1);
                startTranslationY = getTranslationY();
                startTranslationX = getTranslationX();
                startHeight = contentLayout.getLayoutParams().height;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    // Deltas are measured in raw screen coordinates from the down point. The view
                    // itself stays put and leaves repositioning to the listener.
                    float dX = rawX - downRawX;
                    float dY = rawY - downRawY;
                    if (this.listener != null) {
                        this.listener.onMove(dX, dY);
                    }
                } else if (touchMode == 2) {
                    // two-finger scale and rotate
                    float endDistance = getSpacing(event);
                    // A zero starting spacing gives NaN or infinity, in which case scale is
                    // reported as 1 and the height is left alone. Example: spacing grown from 100
                    // to 150 gives 1.5, turning a 200 px band into 300 px.
                    float scale = endDistance / startDistance;
                    if (Float.isNaN(scale) || Float.isInfinite(scale)) {
                        scale = 1;
                    } else {
                        ViewGroup.LayoutParams contentParams = contentLayout.getLayoutParams();
                        contentParams.height = (int) (startHeight * scale);
                        // height never exceeds the anchor's bottom edge
                        if ((startHeight * scale) > anchorBottom) {
                            contentParams.height = anchorBottom;
                        }
                        contentLayout.requestLayout();
                    }
                    float endAngle = getAngle(event);
                    // Adds the angle change measured since the second finger landed to the running
                    // total. Totals beyond ±360 are folded back by one turn, so 350 + 20 = 370
                    // becomes 10.
                    rotation = rotation + endAngle - startAngle;

                    if (rotation > 360) {
                        rotation = rotation - 360;
                    }
                    if (rotation < -360) {
                        rotation = rotation + 360;
                    }
                    setRotation(rotation);
                    if (this.listener != null) {
                        this.listener.onTransform(scale, rotation);
                    }
                }
                break;
        }
        // Returning true consumes every event, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Host callbacks: raw drag deltas, press and release, and pinch scale together with the
     * accumulated rotation.
     */
    public interface MirrorListener {
        void onMove(float dX, float dY);

        void onPress();

        void onRelease();

        void onTransform(float scale, float rotation);
    }
}
