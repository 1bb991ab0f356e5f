/*
 * Provides the shared frame for bottom sheets: a full-width PopupWindow whose root layout holds a
 * tappable backdrop view and a container that receives each subclass's inflated layout. The
 * constructor fixes the order of the subclass hooks: getContentLayoutRes, then findViews,
 * bindListeners and initContent. After the hooks it applies optional dimming. When dimming is on,
 * showing through showAtBottom or showAsDropDown lowers the host Activity's window alpha, and the
 * dismiss listener installed by applyDim restores it. A tap on the backdrop dismisses unless that
 * has been turned off.
 */
package com.aldatro.video.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import com.aldatro.video.R;
import com.aldatro.video.utils.DimensionUtils;

public abstract class BasePopWindow extends PopupWindow implements View.OnClickListener {
    protected final String TAG = getClass().getSimpleName();
    private final View backgroundView;
    protected Context context;
    private LinearLayout contentContainer;
    private boolean dismissOnBackgroundClick = true;
    private boolean dimBackground = false;

    /**
     * Every subclass hook runs inside super(), before the subclass constructor body and its field
     * initializers. Hooks therefore cannot see constructor arguments such as a listener, and if a
     * subclass field has an initializer, that initializer overwrites whatever a hook assigned to
     * it.
     */
    public BasePopWindow(Context context) {
        super(context);
        this.context = context;
        View rootView = View.inflate(context, R.layout.pw_root, null);
        backgroundView = rootView.findViewById(R.id.backgroundView);
        contentContainer = rootView.findViewById(R.id.contentContainer);

        contentContainer.addView(View.inflate(context, getContentLayoutRes(), null));
        setContentView(rootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets a soft keyboard open for views in the popup, with the window resized to make room
        // for it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Background drawable with alpha 0. The visible backdrop color comes from backgroundView
        // through setMaskColor.
        setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        setAnimationStyle(R.style.BasePopWindow_Anim_Style);
        findViews(rootView);
        bindListeners();
        initContent();

        backgroundView.setOnClickListener(this);
        // shouldDimBackground is dispatched to the subclass override here, while subclass fields
        // are still unset, so the override must return a constant.
        applyDim(shouldDimBackground());
    }

    /**
     * Requires context to be an Activity, or the cast throws. The alpha applies to the whole host
     * window, so 0.5 dims everything behind the popup.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context)
                .getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    private void restoreWindowAlpha() {
        setWindowAlpha(1f);
    }

    /**
     * Installs the restoring dismiss listener only when enabled. It replaces any earlier dismiss
     * listener, and a later setOnDismissListener call would drop the alpha restore.
     */
    private void applyDim(boolean enable) {
        dimBackground = enable;
        if (dimBackground) {
            setOnDismissListener(() -> {
                restoreWindowAlpha();
            });
        }
    }

    public void setMaskColor(int rgba) {
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(rgba);
        }
    }

    public void setDismissOnBackgroundClick(boolean dismissOnBackgroundClick) {
        this.dismissOnBackgroundClick = dismissOnBackgroundClick;
    }

    /**
     * 在底部弹出，纵向偏移导航栏高度。
     */
    public void showAtBottom(@LayoutRes int contentViewId) {
        View parent = ((Activity) context).getWindow().getDecorView();
        // With BOTTOM gravity a positive y moves the window up, so the sheet sits just above the
        // navigation bar; a 120 px bar gives y = 120.
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.getNavigationBarHeight(context));
        if (dimBackground) {
            setWindowAlpha(0.5f);
        }
    }

    protected abstract int getContentLayoutRes();

    protected abstract void initContent();

    protected abstract void bindListeners();

    protected abstract void findViews(View contentView);

    @Override
    public void onClick(View view) {
        // Handles only the backdrop. Subclasses that reuse this listener call super first and then
        // check their own ids.
        if (view.getId() == R.id.backgroundView) {
            if (dismissOnBackgroundClick) {
                dismiss();
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and later the height is set to the space below the anchor: with heightPixels
        // 2000 and an anchor bottom of 300, the window is 1700 px tall. This height stays set for
        // later shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
        if (dimBackground) {
            setWindowAlpha(0.5f);
        }
    }

    public boolean shouldDimBackground() {
        return false;
    }
}
