/*
 * Shows a popup with primary, secondary and cancel buttons over a half-transparent black mask. The
 * primary and secondary buttons dismiss the popup and then call onPrimary or onSecondary when a
 * listener is set; cancel only dismisses. Buttons are found in findViews and wired in
 * bindListeners, so that order is required.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class SimpleActionPopup extends BasePopWindow {
    public interface PopupListener {
        void onPrimary();

        void onSecondary();
    }

    /**
     * May be null; both action handlers check it before calling.
     */
    private PopupListener listener;
    private Button primaryButton;
    private Button cancelButton;
    private Button secondaryButton;

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.pop_simple_action_wide_layout;
    }

    @Override
    protected void findViews(View contentView) {
        primaryButton = contentView.findViewById(R.id.primaryButton);
        cancelButton = contentView.findViewById(R.id.cancelButton);
        secondaryButton = contentView.findViewById(R.id.secondaryButton);
        setMaskColor(Color.parseColor("#7F000000"));
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected void bindListeners() {
        secondaryButton.setOnClickListener(this::onSecondaryClick);
        primaryButton.setOnClickListener(this::onPrimaryClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    public SimpleActionPopup(Context context, PopupListener listener) {
        super(context);
        this.listener = listener;
    }

    private void onSecondaryClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onSecondary();
        }
    }

    private void onPrimaryClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onPrimary();
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

}
