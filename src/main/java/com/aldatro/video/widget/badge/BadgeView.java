package com.aldatro.video.widget.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A red dot drawn over a corner of a view group, in the group's overlay, so the group's own
 * layout is untouched. Made by {@link BadgeFactory}; {@link #hide()} takes it off again.
 */
public class BadgeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int widthPx;
    private int heightPx;
    private int gravity;
    private ViewGroup target;
    private final View.OnLayoutChangeListener relayout = (v, l, t, r, b, ol, ot, or, ob) -> place();

    BadgeView(Context context, int widthPx, int heightPx, int gravity) {
        super(context);
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.gravity = gravity;
        paint.setColor(Color.RED);
    }

    void attach(ViewGroup target) {
        this.target = target;
        target.getOverlay().add(this);
        target.addOnLayoutChangeListener(relayout);
        place();
    }

    /** Puts the dot in the target's corner that the gravity names (END/RIGHT or start, TOP or BOTTOM). */
    void place() {
        if (target == null) {
            return;
        }
        int horizontal = Gravity.getAbsoluteGravity(gravity, target.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int left = horizontal == Gravity.RIGHT ? target.getWidth() - widthPx : 0;
        int top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? target.getHeight() - heightPx : 0;
        layout(left, top, left + widthPx, top + heightPx);
    }

    public void hide() {
        if (target != null) {
            target.removeOnLayoutChangeListener(relayout);
            target.getOverlay().remove(this);
            target = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawOval(0, 0, getWidth(), getHeight(), paint);
    }
}
