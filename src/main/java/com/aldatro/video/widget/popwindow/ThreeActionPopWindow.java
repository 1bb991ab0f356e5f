/*
 * Shows a popup whose four buttons each dismiss the window; three then forward to a
 * ThreeActionListener, and the right-hand one only closes. Layout ids map to fields out of order.
 * Left calls onFirstAction, middle calls onSecondAction, the pip item calls onThirdAction, and
 * right only dismisses.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class ThreeActionPopWindow extends BasePopWindow {
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;

    public ThreeActionPopWindow(Context context, ThreeActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_three_action;
    }

    @Override
    protected void findViews(View rootView) {
        // The pip item is bound to thirdButton and the right item to fourthButton, which is why
        // the right button notifies no one.
        firstButton = rootView.findViewById(R.id.item_left);
        secondButton = rootView.findViewById(R.id.item_middle);
        fourthButton = rootView.findViewById(R.id.item_right);
        thirdButton = rootView.findViewById(R.id.item_pip);
    }

    @Override
    protected void initContent() {

    }

    private void onFirstClick(View view) {
        // Dismisses before notifying, and skips the callback when no listener was passed.
        dismiss();
        if (listener != null) {
            listener.onFirstAction();
        }
    }

    private void onSecondClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onSecondAction();
        }
    }

    private void onThirdClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onThirdAction();
        }
    }

    private void onFourthClick(View view) {
        dismiss();
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    private ThreeActionListener listener;

    /**
     * One method per notifying button; the close button has none.
     */
    public interface ThreeActionListener {
        void onFirstAction();
        void onThirdAction();
        void onSecondAction();
    }

    /**
     * All four fields are dereferenced here, so this must run after findViews.
     */
    @Override
    protected void bindListeners() {
        firstButton.setOnClickListener(this::onFirstClick);
        secondButton.setOnClickListener(this::onSecondClick);
        thirdButton.setOnClickListener(this::onThirdClick);
        fourthButton.setOnClickListener(this::onFourthClick);
    }
}
