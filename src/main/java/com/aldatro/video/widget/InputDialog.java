/*
 * Builds a dialog whose content is chosen at construction by a DialogType. EXIT shows a message
 * with a fixed title, INPUT and NUMINPUT show a text field (numeric for NUMINPUT), and EXPORT
 * hides both. Two flags decide whether the extra button and the confirm button with its divider
 * are visible. Most setters return this so calls can be chained before show(). Results leave
 * through InputCallback, or through getInputText and getSecondaryInputText.
 */
package com.aldatro.video.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class InputDialog extends Dialog {

    private Context context;
    private DialogType type;
    private InputCallback callback;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView optionButton;
    private EditText inputView;
    private EditText secondaryInputView;
    private TextView extraButton;
    private View confirmDividerView;
    private View optionDividerView;
    private boolean showOption;
    private boolean showConfirm;

    /**
     * Same as the five-argument form with showConfirm set to true.
     */
    public InputDialog(@NonNull Context context, InputCallback callback, DialogType type, boolean showOption) {
        this(context, callback, type, showOption, true);
    }

    /**
     * All fields are assigned before buildDialog, because it reads the type, both flags and the
     * context.
     */
    public InputDialog(@NonNull Context context, InputCallback callback, DialogType type, boolean showOption, boolean showConfirm) {
        super(context);
        this.callback = callback;
        this.context = context;
        this.type = type;
        this.showOption = showOption;
        this.showConfirm = showConfirm;
        buildDialog();
    }

    private void buildDialog() {
        // Back presses cannot close this dialog; only a button handler that calls dismiss does.
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(2131493329, null);
        // The switch below uses the views, so binding must come first. A null type makes the enum
        // switch throw NullPointerException.
        bindViews(view);
        switch (type) {
            case EXIT:
                messageView.setVisibility(View.VISIBLE);
                inputView.setVisibility(View.GONE);
                // EXIT's fixed title can still be replaced later by setTitleText or
                // setHeadingText.
                titleView.setText("确认退出？");
                break;
            case INPUT:
            case NUMINPUT:
                messageView.setVisibility(View.GONE);
                inputView.setVisibility(View.VISIBLE);
                // NUMINPUT shares INPUT's visibility setup and only adds a numeric keyboard and a
                // 5-em maximum width.
                if (type == DialogType.NUMINPUT) {
                    inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    inputView.setMaxEms(5);
                }
                break;
            case EXPORT:
                messageView.setVisibility(View.GONE);
                inputView.setVisibility(View.GONE);
                break;
        }
        cancelButton.setOnClickListener(view1 -> onConfirmClick(view1));
        confirmButton.setOnClickListener(view1 -> onCancelClick(view1));
        // Only the constructor flags set these three views. No setter changes them afterwards.
        extraButton.setVisibility(showOption ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        confirmDividerView.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        setContentView(view);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(2131298671);
        messageView = view.findViewById(2131298669);
        confirmButton = view.findViewById(2131298467);
        cancelButton = view.findViewById(2131298657);
        inputView = view.findViewById(2131296902);
        secondaryInputView = view.findViewById(2131296901);
        extraButton = view.findViewById(2131298705);
        confirmDividerView = view.findViewById(2131298723);
        optionDividerView = view.findViewById(2131298727);
        optionButton = view.findViewById(2131298659);
    }

    /**
     * Sends the current input text to callback.sure, then dismisses. The dismiss runs even without
     * a callback.
     */
    private void onConfirmClick(View view) {
        if (callback != null) {
            callback.sure(inputView.getText().toString());
        }
        dismiss();
    }

    private void onCancelClick(View view) {
        if (callback != null) {
            callback.cancel();
        }
        dismiss();
    }

    /**
     * Runs the caller's listener first, then dismisses. A null listener given to
     * setExtraButtonListener throws here on click.
     */
    private void onExtraClick(View.OnClickListener listener, View view) {
        listener.onClick(view);
        dismiss();
    }

    /**
     * Returns "" only if the layout lookup found no such view. The text is returned even when the
     * field is hidden.
     */
    public String getSecondaryInputText() {
        if (this.secondaryInputView != null) {
            return this.secondaryInputView.getText().toString();
        }
        return "";
    }

    public String getInputText() {
        if (this.inputView != null) {
            return this.inputView.getText().toString();
        }
        return "";
    }

    public EditText getInputView() {
        return inputView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Every value has its own branch in buildDialog.
     */
    public enum DialogType {
        EXIT, INPUT, NUMINPUT, EXPORT
    }

    public InputDialog setConfirmText(String text) {
        if (this.confirmButton != null) {
            this.confirmButton.setText(text);
        }
        return this;
    }

    @SuppressLint("SetTextI18n")
    public void setInputText(String text) {
        if (inputView != null) {
            inputView.setText("" + text);
        }
    }

    public InputDialog setInputHint(String text) {
        if (inputView != null) {
            inputView.setHint("" + text);
        }
        return this;
    }

    /**
     * setLines fixes the field's height to that many text lines in addition to setting the hint.
     */
    public InputDialog setInputHintWithLines(String text, int lines) {
        if (inputView != null) {
            inputView.setLines(lines);
            inputView.setHint("" + text);
        }
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public interface InputCallback {
        /**
         * Receives the full input text, possibly empty; it is never null because it comes from
         * toString.
         */
        void sure(String result);

        void cancel();
    }

    /**
     * Called after construction, this overrides the numeric input type that NUMINPUT set.
     */
    public InputDialog setInputType(int type) {
        if (inputView != null) {
            inputView.setInputType(type);
        }
        return this;
    }

    public InputDialog setCancelText(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
        return this;
    }

    public InputDialog setMessageText(String text) {
        if (messageView != null) {
            messageView.setText(text);
        }
        return this;
    }

    public InputDialog setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
        return this;
    }

    /**
     * Identical to setTitleText; both write the same title view.
     */
    public InputDialog setHeadingText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
        return this;
    }

    /**
     * The button's visibility still depends only on the showOption constructor flag; setting a
     * listener does not reveal it.
     */
    public InputDialog setExtraButtonListener(final View.OnClickListener listener) {
        extraButton.setOnClickListener(v -> onExtraClick(listener, v));
        return this;
    }

    /**
     * Only makes the second field visible; its text is read back through getSecondaryInputText.
     */
    public InputDialog showSecondaryInput() {
        if (secondaryInputView != null) {
            secondaryInputView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public InputDialog showMessageText() {
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Reveals the option button and its divider. Unlike the extra button, the dialog is not
     * dismissed after the listener runs, and the method returns void, so it cannot be chained.
     */
    public void setOptionButtonListener(View.OnClickListener listener) {
        if (optionDividerView != null) {
            optionDividerView.setVisibility(View.VISIBLE);
        }
        if (optionButton != null) {
            optionButton .setVisibility(View.VISIBLE);
            optionButton.setOnClickListener(listener);
        }
    }

}
