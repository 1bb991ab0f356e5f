/*
 * Shows a per-item action popup with primary, secondary and remove buttons plus cancel. Each
 * action handler dismisses the popup before notifying the listener and skips the notification when
 * the listener is null; cancel only dismisses. findViews has to run before bindListeners, which
 * attaches handlers to the buttons it stores.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class ItemActionPopup extends BasePopWindow {

    public interface ItemActionListener {
        void onPrimaryAction();

        void onSecondaryAction();

        void onRemove();
    }

    /**
     * Final and fixed by the constructor. It may be null, which every action handler checks.
     */
    private final ItemActionListener listener;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.pop_single_item_actions_layout;
    }

    @Override
    protected void initContent() {
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    @Override
    protected void findViews(View contentView) {
        primaryButton = contentView.findViewById(R.id.primary_button);
        removeButton = contentView.findViewById(R.id.remove_button);
        cancelButton = contentView.findViewById(R.id.cancelButton);
        secondaryButton = contentView.findViewById(R.id.secondary_button);
    }

    private Button primaryButton;
    private Button removeButton;
    private Button cancelButton;
    private Button secondaryButton;

    @Override
    protected void bindListeners() {
        primaryButton.setOnClickListener(this::onPrimaryClick);
        removeButton.setOnClickListener(this::onRemoveClick);
        secondaryButton.setOnClickListener(this::onSecondaryClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    public ItemActionPopup(Context context, ItemActionListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Dismissing first means the popup is already closing when onPrimaryAction runs; the other
     * handlers follow the same order.
     */
    private void onPrimaryClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onPrimaryAction();
        }
    }

    private void onRemoveClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onRemove();
        }
    }

    private void onSecondaryClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onSecondaryAction();
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }
}
