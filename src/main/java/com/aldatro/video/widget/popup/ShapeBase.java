package com.aldatro.video.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

/**
 * Chained builder for a popup around a layout: set the content, animation and touch options,
 * then apply() inflates the layout, calls onPrepare and the view-created listener, and routes a
 * click on the content to dispatchClick. showAtAnchorView places it against an anchor view.
 * T is the concrete builder, returned by every setter.
 */
public abstract class ShapeBase<T extends ShapeBase<T>> {

    /** Vertical placement against the anchor (yGravity). */
    public static final int ABOVE = 1, BELOW = 2, ALIGN_TOP = 3, ALIGN_BOTTOM = 4;
    /** Horizontal placement against the anchor (xGravity); anything else centres. */
    public static final int LEFT = 1, RIGHT = 2, ALIGN_LEFT = 3, ALIGN_RIGHT = 4;

    public interface OnViewCreatedListener<T> {
        void onViewCreated(View view, T builder);
    }

    private Context context;
    private int layoutId;
    private int animationStyle = -1;
    private boolean focusable;
    private boolean outsideTouchable;
    private OnViewCreatedListener<T> viewCreatedListener;
    private PopupWindow popupWindow;
    private View contentView;

    protected abstract void dispatchClick(View v, T spec);

    protected abstract void onPrepare();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setContentView(Context context, @LayoutRes int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        return self();
    }

    public T setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return self();
    }

    public T setFocusable(boolean focusable) {
        this.focusable = focusable;
        return self();
    }

    public T setFocusAndOutsideTouchable(boolean touchable) {
        this.focusable = touchable;
        this.outsideTouchable = touchable;
        return self();
    }

    public T setOnViewCreatedListener(OnViewCreatedListener<T> listener) {
        this.viewCreatedListener = listener;
        return self();
    }

    public T apply() {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(focusable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        contentView.setOnClickListener(v -> dispatchClick(v, self()));
        onPrepare();
        if (viewCreatedListener != null) {
            viewCreatedListener.onViewCreated(contentView, self());
        }
        return self();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Shows the popup placed by yGravity and xGravity against anchor, then moved by (x, y)
     * pixels. apply() must have run.
     */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] offset = anchorOffset(anchor.getWidth(), anchor.getHeight(),
                contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), yGravity, xGravity);
        popupWindow.showAsDropDown(anchor, offset[0] + x, offset[1] + y);
    }

    /**
     * Offset from the anchor's bottom-left corner (showAsDropDown's origin) of a popup w x h
     * placed against an anchor aw x ah.
     */
    static int[] anchorOffset(int aw, int ah, int w, int h, int yGravity, int xGravity) {
        int ox;
        switch (xGravity) {
            case LEFT: ox = -w; break;
            case RIGHT: ox = aw; break;
            case ALIGN_LEFT: ox = 0; break;
            case ALIGN_RIGHT: ox = aw - w; break;
            default: ox = (aw - w) / 2; break;
        }
        int oy;
        switch (yGravity) {
            case ABOVE: oy = -ah - h; break;
            case BELOW: oy = 0; break;
            case ALIGN_TOP: oy = -ah; break;
            case ALIGN_BOTTOM: oy = -h; break;
            default: oy = -(ah + h) / 2; break;
        }
        return new int[]{ox, oy};
    }
}
