/*
 * Draws an 80dp-tall, full-width line split by a center dot and placed so its middle sits on
 * center. Touches are never applied to the view itself. A one-finger drag reports its offset
 * through onMove, and a two-finger twist reports an accumulated angle through onRotate. Touch
 * starts and finger lifts go to onDown and onUp.
 */
package com.aldatro.video.widget.mask;

import android.content.Context;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
public class MaskLineView extends FrameLayout {

    public interface MaskLineListener {
        void onMove(float viewMoveX, float viewMoveY);

        void onUp();

        void onDown();

        void onRotate(float rotate);
    }

    private MaskLineListener listener;
    private PointF center;
    private float rotation;
    private Context context;
    private float touchDownX;
    private float touchDownY;
    private int touchMode = 1;
    private float dragStartX;
    private float dragStartY;
    private float pinchStartAngle;

    public MaskLineView(Context context, PointF center, MaskLineListener listener) {
        super(context);
        this.center = center;
        this.context = context;
        this.listener = listener;
        init();
    }

    private void addDot(LinearLayout container) {
        View dotView = new View(context);
        dotView.setBackgroundResource(R.mipmap.ic_dot_picture);
        int dotSize = DensityUtils.dpToPx(context, 12);
        LinearLayout.LayoutParams dotP = new LinearLayout.LayoutParams(dotSize, dotSize);
        container.addView(dotView, dotP);
    }

    private void buildLayout() {
        RelativeLayout.LayoutParams p_root = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = DensityUtils.dpToPx(context, 80);
        // The 80dp height replaces WRAP_CONTENT and also centers the strip vertically on center.y.
        p_root.height = height;
        setLayoutParams(p_root);
        LinearLayout lineContainer = new LinearLayout(context);
        lineContainer.setOrientation(LinearLayout.HORIZONTAL);
        lineContainer.setGravity(Gravity.CENTER);
        // Two dividers of weight 1 share the width equally, which keeps the 12dp dot at the
        // horizontal middle.
        addDivider(lineContainer);
        addDot(lineContainer);
        addDivider(lineContainer);
        FrameLayout.LayoutParams l_p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(lineContainer, l_p);
        // If 80dp is 240 px, center.y 400 gives translationY 280, putting the strip's middle on
        // 400.
        setTranslationY(this.center.y - (height / 2.0f));
        setTranslationX(this.center.x - (p_root.width / 2.0f));
        lineContainer.setClipChildren(false);
        setClipChildren(false);
    }

    private void addDivider(LinearLayout container) {
        View dividerView = new View(context);
        // Width 0 with weight 1 lets the weight alone set each divider's length; the 2dp height is
        // the line's thickness.
        LinearLayout.LayoutParams divider_p = new LinearLayout.LayoutParams(0, DensityUtils.dpToPx(context, 2));
        divider_p.weight = 1;
        dividerView.setBackgroundColor(getResources().getColor(R.color.transparent60Color));
        container.addView(dividerView, divider_p);
    }

    private float angleBetween(MotionEvent event) {
        double rad = Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));
        return (float) Math.toDegrees(rad);
    }

    private void init() {
        buildLayout();
    }

    public void updateCenter(PointF center) {
        this.center = center;
        // The cast relies on the params set in buildLayout still being
        // RelativeLayout.LayoutParams; the vertical placement matches buildLayout.
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) getLayoutParams();
        this.setTranslationY(this.center.y - (rllp.height / 2.0f));
        this.setTranslationX(this.center.x - (rllp.width / 2.0f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchMode is 1 for one finger, 2 once a second lands and 0 after any finger lifts. Every
        // lift here also sends onUp, and the pinch tracks only the angle.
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
                pinchStartAngle = angleBetween(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touchMode = 0;
                if (listener != null) {
                    listener.onUp();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Offsets are measured in raw screen coordinates from ACTION_DOWN; they are
                // computed on every move but only sent in drag mode.
                final float xDiff = event.getRawX() - touchDownX;
                final float yDiff = event.getRawY() - touchDownY;
                if (touchMode == 1) {
                    if (listener != null) {
                        listener.onMove(xDiff, yDiff);
                    }
                } else if (touchMode == 2) {
                    // The angle change since the second finger landed is added to the stored
                    // rotation, then wrapped by one 360 step, so 370 becomes 10.
                    rotation = rotation + angleBetween(event) - pinchStartAngle;
                    if (rotation > 360) {
                        rotation -= 360;
                    }
                    if (rotation < -360) {
                        rotation += 360;
                    }
                    if (listener != null) {
                        listener.onRotate(rotation);
                    }
                }
                break;
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
