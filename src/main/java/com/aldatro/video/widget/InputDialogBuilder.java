/*
 * Builds and shows a dialog in steps, with the calls in a set order. The constructor caches the
 * default display, and create() inflates the layout, hides the optional parts, builds the Dialog
 * and sizes the container to 85% of the display width. The setters then fill in texts and
 * listeners and raise flags, and show() turns those flags into visibility before displaying. Any
 * setter, getInputText or show called before create() hits views that are still null. Negative and
 * extra clicks dismiss the dialog after their listener, while positive clicks do not.
 */
package com.aldatro.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.video.R;

public class InputDialogBuilder {
    private Context context;
    private Dialog dialog;
    private LinearLayout leftButtonLayout;
    private LinearLayout rightButtonLayout;
    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView extraButton;
    private ImageView iconView;
    private EditText inputView;
    private Display display;
    private LinearLayout container;

    /**
     * These flags record which setters were called; only applyVisibility reads them when show
     * runs.
     */
    private boolean titleShown = false;
    private boolean messageShown = false;
    private boolean hintShown = false;
    private boolean positiveShown = false;
    private boolean negativeShown = false;
    private boolean extraShown = false;
    /**
     * Visibility is only ever switched on for the title, message, input and extra button, so a
     * second show keeps what the first one revealed.
     */
    private void applyVisibility() {
        // With neither title nor message set, the title shows the default title string so the
        // dialog is never blank.
        if (!titleShown && !messageShown) {
            titleView.setText(context.getString(2131886799));
            titleView.setVisibility(View.VISIBLE);
        }

        if (titleShown) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hintShown) {
            inputView.setVisibility(View.VISIBLE);
        }

        if (messageShown) {
            messageView.setVisibility(View.VISIBLE);
        }

        // With no buttons set, the positive button gets the default label and a plain dismiss, so
        // the dialog can always be closed.
        if (!positiveShown && !negativeShown) {
            positiveButton.setText(context.getString(2131887077));
            rightButtonLayout.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // The icon view appears only when both buttons are present. In the single-button cases
        // below, it is hidden along with the unused side.
        if (positiveShown && negativeShown) {
            rightButtonLayout.setVisibility(View.VISIBLE);
            leftButtonLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
        }

        if (positiveShown && !negativeShown) {
            rightButtonLayout.setVisibility(View.VISIBLE);
            leftButtonLayout.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        }

        if (!positiveShown && negativeShown) {
            rightButtonLayout.setVisibility(View.GONE);
            leftButtonLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        }
        if (extraShown) {
            extraButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the default display is cached here; no views exist until create() runs.
     */
    public InputDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        this.display = display;
    }

    /**
     * Must be the first call after the constructor. Calling it again inflates a fresh layout and
     * replaces the stored Dialog.
     */
    public InputDialogBuilder create() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        container = view.findViewById(R.id.container);
        titleView = view.findViewById(R.id.title);
        titleView.setVisibility(View.GONE);
        messageView = view.findViewById(R.id.message);
        messageView.setVisibility(View.GONE);
        inputView = view.findViewById(R.id.et_input);
        inputView.setVisibility(View.GONE);
        negativeButton = view.findViewById(R.id.neg);
        positiveButton = view.findViewById(R.id.pos);
        extraButton = view.findViewById(R.id.tv_light_setting);
        leftButtonLayout = view.findViewById(R.id.left_button_container);
        rightButtonLayout = view.findViewById(R.id.right_button_container);
        iconView = view.findViewById(R.id.iv_line);
        iconView.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(view);
        // Width is 85% of the display width, truncated to an int; for example, 1080 × 0.85 gives
        // 918 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        return this;
    }

    /**
     * Safe to call before create(), when no dialog exists yet.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    public InputDialogBuilder setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public InputDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Also makes the input field visible on show. The empty-string branch sets the same empty hint
     * as the else branch would.
     */
    public InputDialogBuilder setInputHint(String message) {
        hintShown = true;
        if ("".equals(message)) {
            inputView.setHint("");
        } else {
            inputView.setHint(message);
        }
        return this;
    }

    /**
     * An empty label falls back to the cancel string. The click runs the listener and then always
     * dismisses; a null listener throws on click.
     */
    public InputDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        negativeShown = true;
        if ("".equals(text)) {
            negativeButton.setText(context.getString(R.string.cancel));
        } else {
            negativeButton.setText(text);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * An empty label falls back to the same default text used when no buttons are set. The click
     * runs only the listener, so the dialog stays open until the caller dismisses it.
     */
    public InputDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        positiveShown = true;
        if ("".equals(text)) {
            positiveButton.setText(context.getString(2131887077));
        } else {
            positiveButton.setText(text);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }

    /**
     * An empty title falls back to the same default title string that applyVisibility uses when
     * neither title nor message is set.
     */
    public InputDialogBuilder setTitle(String title) {
        titleShown = true;
        if ("".equals(title)) {
            titleView.setText(context.getString(2131886799));
        } else {
            titleView.setText(title);
        }
        return this;
    }
    /**
     * Calling this is what makes the message line visible on show().
     */
    public InputDialogBuilder setMessage(String message) {
        // Unlike setTitle, an empty message is kept as it is and not replaced by a default.
        messageShown = true;
        messageView.setText(message);
        return this;
    }

    /**
     * The listener runs before the dismiss; the button itself only becomes visible when show
     * applies the flags.
     */
    public InputDialogBuilder setExtraButton(final View.OnClickListener listener) {
        extraShown = true;
        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }
    public void show() {
        // Visibility is applied before the dialog is displayed, so it first appears with its final
        // layout.
        applyVisibility();
        dialog.show();
    }
}
