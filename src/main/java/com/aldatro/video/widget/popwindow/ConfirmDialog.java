/*
 * Shows a confirm popup: the confirm button dismisses it and then calls the listener's onConfirm,
 * while cancel just dismisses. Button references come from findViews and handlers are attached in
 * bindListeners, so findViews has to run first. A second constructor can relabel the info and
 * confirm buttons.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class ConfirmDialog extends BasePopWindow {
    private ConfirmListener listener;
    /**
     * Looked up here but given no click handler, so it only carries text.
     */
    private Button infoButton;
    private Button confirmButton;
    private Button cancelButton;

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.pop_confirm_dialog_layout;
    }

    @Override
    protected void findViews(View contentView) {
        infoButton = contentView.findViewById(R.id.infoButton);
        confirmButton = contentView.findViewById(R.id.confirm_button);
        cancelButton = contentView.findViewById(R.id.cancelButton);
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With a null listener, confirm behaves exactly like cancel.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    public ConfirmDialog(Context context, String bubbleText, String actionText, ConfirmListener listener) {
        super(context);
        // Text is applied only when infoButton is already bound and bubbleText is non-empty. Both
        // labels change together, so an empty bubbleText also leaves the confirm label unchanged
        // even if actionText is set.
        if (infoButton != null && !TextUtils.isEmpty(bubbleText)) {
            infoButton.setText(bubbleText);
            confirmButton.setText(actionText);
        }
        this.listener = listener;
    }

}
