/*
 * A full-screen, non-cancelable dialog fragment with a do-not-prompt check box and cancel and
 * confirm buttons. The fragment handles clicks for all three views. Tapping the box flips its
 * state. Tapping either button reports to the listener whether confirm was pressed and whether the
 * box is checked, then dismisses the dialog. Only the one-argument constructor sets the listener.
 * A fragment built with the no-argument constructor, as when the system recreates it, just
 * dismisses on a button tap.
 */
package com.huawei.hms.audioeditor.ui.common.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.aldatro.video.R;

import java.util.Locale;

public class SoundSeparationTipsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Null when the fragment is built with the no-argument constructor.
     */
    private OnConfirmListener listener;

    private CheckedTextView notPromptBox;

    private TextView cancelButton;

    private TextView confirmButton;

    @Override
    public void onClick(View view) {
        // CheckedTextView does not toggle itself when clicked, so the toggle is done here.
        if (view.getId() == R.id.not_prompt) {
            if (notPromptBox != null) {
                notPromptBox.setChecked(!notPromptBox.isChecked());
            }
        } else {
            // Any other clicked view counts as a button. Only the confirm id gives true, so cancel
            // gives false.
            boolean confirmed = view.getId() == R.id.confirm;
            if (listener != null) {
                // Stays false if the check box was never found.
                boolean notPrompt = false;
                if (notPromptBox != null) {
                    notPrompt = notPromptBox.isChecked();
                }
                listener.onResult(confirmed, notPrompt);
            }
            // Dismisses whether or not a listener is set.
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // This must happen before the dialog's content is set, and it leaves only the inflated
            // layout with no title bar.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Inflated with a null parent, so the root's XML layout params are not applied. onStart
        // sizes the window instead.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.fragemnt_sound_separation_tips_dialog, null);

        TextView tipsMessage = view.findViewById(R.id.tips_msg);

        notPromptBox = view.findViewById(R.id.not_prompt);
        notPromptBox.setOnClickListener(this);

        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        // Locale.ROOT makes upper-casing independent of the device language, turning Cancel into
        // CANCEL.
        cancelButton.setText(cancelButton.getText().toString().toUpperCase(Locale.ROOT));

        confirmButton = view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(confirmButton.getText().toString().toUpperCase(Locale.ROOT));

        return view;
    }

    public interface OnConfirmListener {

        void onResult(boolean confirmed, boolean notPrompt);

    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and outside taps do not close the dialog, so it closes through the
            // buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            // A transparent background and MATCH_PARENT size let the inflated layout fill the
            // whole window with no default dialog frame.
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // The window settings are applied before super.onStart, which shows the dialog.
        super.onStart();
    }


    /**
     * Used when the fragment manager recreates the fragment. The listener stays null.
     */
    public SoundSeparationTipsDialog() {

    }

    /**
     * The listener is kept only in this field, not in the fragment's arguments.
     */
    public SoundSeparationTipsDialog(OnConfirmListener listener) {
        this.listener = listener;
    }

}
