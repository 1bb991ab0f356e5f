/*
 * Shows an edit menu with a main panel and a secondary panel. Every click goes through one onClick
 * switch that dismisses the popup and calls the matching EditMenuListener method. findViews both
 * looks up the views and registers this popup as their click listener, which is why bindListeners
 * is empty. show(offset, hasOne, hasTwo) records two flags that decide which optional actions
 * appear: the first flag gates action2 on the main panel and action1 on the secondary panel, and
 * the second gates action4 and action3. Pressing more hides the main panel and reveals the
 * secondary one.
 */
package com.aldatro.video.widget.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;

public class EditMenuPopup extends BasePopWindow {
    private Button action2Button;
    private Button action4Button;
    private Button moreButton;
    private Button deleteButton;
    private Button cancelButton;
    private Button action1Button;
    private Button action3Button;
    private ViewGroup mainPanel;
    private ViewGroup subPanel;

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.pop_edit_menu_layout;
    }

    @Override
    protected void findViews(View contentView) {
        action2Button = contentView.findViewById(R.id.action2Button);
        action4Button = contentView.findViewById(R.id.action4Button);
        moreButton = contentView.findViewById(R.id.moreButton);
        deleteButton = contentView.findViewById(R.id.deleteButton);
        cancelButton = contentView.findViewById(R.id.cancelButton);
        action1Button = contentView.findViewById(R.id.action1Button);
        action3Button = contentView.findViewById(R.id.action3Button);
        mainPanel = contentView.findViewById(R.id.main_panel);
        subPanel = contentView.findViewById(R.id.sub_panel);
        // Registering here means each view gets its click handler as soon as it is found, and
        // every click lands in onClick below.
        action2Button.setOnClickListener(this);
        action4Button.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        action3Button.setOnClickListener(this);
        action1Button.setOnClickListener(this);
        mainPanel.setOnClickListener(this);
        subPanel.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void initContent() {
    }

    public interface EditMenuListener {

        void onAction1();

        void onAction2();

        void onAction3();

        void onAction4();

        void delete();
    }

    private EditMenuListener listener;

    public EditMenuPopup(Context context ,EditMenuListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Shows the popup first, then stores the flags and applies them to the main panel's optional
     * buttons. For example, show(y, true, false) leaves action2 visible and hides action4. Any
     * exception is logged under TAG and swallowed; if showAtBottom throws, the flags keep their
     * previous values.
     */
    public void show(int offset, boolean hasOne, boolean hasTwo) {
        try {
            super.showAtBottom(offset);
            this.hasGroupOne = hasOne;
            this.hasGroupTwo = hasTwo;
            action2Button.setVisibility(this.hasGroupOne ? View.VISIBLE : View.GONE);
            action4Button.setVisibility(this.hasGroupTwo ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Both flags default to false, so pressing more before any show call hides both action1 and
     * action3.
     */
    private boolean hasGroupOne = false;
    private boolean hasGroupTwo = false;

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Base handling runs first. Clicks on mainPanel and subPanel match no case below and end
        // there.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancelButton:
                dismiss();
                break;
            case R.id.action1Button:
                // With a null listener the click does nothing, not even dismiss. Only cancel
                // dismisses unconditionally.
                if (this.listener != null) {
                    dismiss();
                    this.listener.onAction1();
                }
                break;
            case R.id.action2Button:
                if (this.listener != null) {
                    dismiss();
                    this.listener.onAction2();
                }
                break;
            case R.id.action3Button:
                if (this.listener != null) {
                    dismiss();
                    this.listener.onAction3();
                }
                break;
            case R.id.action4Button:
                if (this.listener != null) {
                    dismiss();
                    this.listener.onAction4();
                }
                break;
            case R.id.deleteButton:
                if (this.listener != null) {
                    dismiss();
                    this.listener.delete();
                }
                break;
            case R.id.moreButton:
                // Swap to the secondary panel and show only the groups that apply
                mainPanel.setVisibility(View.GONE);
                subPanel.setVisibility(View.VISIBLE);
                // The flags saved by show decide these too: hasGroupOne pairs action1 here with
                // action2 on the main panel.
                action1Button.setVisibility(this.hasGroupOne ? View.VISIBLE : View.GONE);
                action3Button.setVisibility(this.hasGroupTwo ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    protected void bindListeners() {

    }

}
