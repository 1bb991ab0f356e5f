/*
 * Lets the user type or paste text and tick a checkbox, then confirm. The text and the checkbox
 * state go to an InputConfirmListener. The checkbox state is mirrored into a field as it changes,
 * and that field is what confirm reports. Paste copies the clipboard's first item as text into the
 * field, and the window width is set from the screen width minus a side margin.
 */
package com.aldatro.video.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.R;

public class ClipboardInputDialog extends Dialog {

    public interface InputConfirmListener {
        /**
         * textInput is the field's full text, possibly empty; agree is the checkbox state at the
         * moment of confirming.
         */
        void onConfirm(String textInput, boolean agree);
    }

    private EditText inputView;
    private TextView titleView;
    private TextView confirmButton;
    private TextView pasteButton;
    private CheckBox checkBox;
    private InputConfirmListener listener;
    /**
     * Starts false to match an unticked checkbox; only the checked-change listener updates it.
     */
    private boolean checked = false;


    public ClipboardInputDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clipboard_onclick, null);
        view.setBackgroundDrawable(AgreementDialog.createRoundedDrawable(context.getResources().getColor(R.color.white), DensityUtils.dp2px(getContext(), 12.0F)));
        view.findViewById(R.id.tv_confirm).setOnClickListener(view1 -> onCancelClick(view1));

        inputView = view.findViewById(R.id.tv_content);
        titleView = view.findViewById(R.id.tv_warn);
        confirmButton = view.findViewById(R.id.tv_confirm);
        checkBox = view.findViewById(R.id.ck);
        pasteButton = view.findViewById(R.id.tv_paste);

        confirmButton.setOnClickListener(view1 -> onConfirmClick(view1));
        checkBox.setOnCheckedChangeListener((button, isChecked) -> onCheckedChange(button, isChecked));
        pasteButton.setOnClickListener(view1 -> onPasteClick(view1));

        setContentView(view);
        setCancelable(true);
        // The screen width minus two 30 dp margins. For example, if dip2px gives 90 for 30 dp on a
        // 1080-pixel-wide screen, the width is 1080 - 180 = 900.
        float width = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dip2px(getContext(), 30.0F) * 2.0F;
        Window window = getWindow();
        if (window != null) {
            window.setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener can safely open another
     * dialog. With no listener set, the typed text is discarded.
     */
    private void onConfirmClick(View view) {
        dismiss();
        if (listener != null && inputView.getText() != null) {
            listener.onConfirm(inputView.getText().toString(), checked);
        }
    }

    private void onCheckedChange(CompoundButton button, boolean isChecked) {
        checked = isChecked;
    }

    /**
     * Only the first clip item is used. Pasting replaces the field's whole text and puts the
     * cursor at the end; for example, a clip of "abc" ends with the selection at 3. An empty clip
     * leaves the field unchanged.
     */
    private void onPasteClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item pasteData = clipData.getItemAt(0);
                // Non-text clips (images, URIs) have no text
                CharSequence clipText = pasteData.getText();
                String pasteText = clipText != null ? clipText.toString() : null;
                if (!TextUtils.isEmpty(pasteText)) {
                    inputView.setText(pasteText);
                    inputView.setSelection(pasteText.length());
                }
            }
        }
    }

    public void setInputConfirmListener(InputConfirmListener listener) {
        this.listener = listener;
    }
}
