/*
 * Builds and shows a confirmation-style dialog with an optional title, message, input field and up
 * to two buttons, sized to 85% of the screen width. build() must run first, because it inflates
 * the layout, hides the optional views and creates the Dialog that every setter and show() then
 * use. Each setter fills its view and raises a has-flag. show() reads those flags to decide which
 * views appear, then displays the dialog. Setters return the builder, so calls can be chained.
 */
package com.aldatro.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.video.R;

public class TipDialogBuilder {
    private Context context;
    private Display display;

    private Dialog dialog;
    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView messageView;
    private EditText inputView;
    private TextView cancelButton;
    private TextView confirmButton;
    private LinearLayout cancelLayout;
    private LinearLayout confirmLayout;
    private ImageView divider;

    /**
     * These flags are read only in applyVisibility and none is ever reset to false, so calling
     * show() again keeps every earlier choice.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasInput = false;
    private boolean hasConfirm = false;
    private boolean hasCancel = false;

    public TipDialogBuilder(Context context) {
        this.context = context;
        // The default display is captured once here and used by build() to size the dialog width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    public TipDialogBuilder build() {
        // Inflated without a parent, so the root's size comes from the layout params set below
        // rather than from the layout file.
        View view = LayoutInflater.from(context).inflate(2131493591, null);
        rootLayout = view.findViewById(2131297323);
        titleView = view.findViewById(2131298696);
        // Title, message, input and divider start hidden, and applyVisibility shows them only when
        // the matching flag is set.
        titleView.setVisibility(View.GONE);
        messageView = view.findViewById(2131298695);
        messageView.setVisibility(View.GONE);
        inputView = view.findViewById(2131296876);
        inputView.setVisibility(View.GONE);
        cancelButton = view.findViewById(2131296600);
        confirmButton = view.findViewById(2131296618);
        cancelLayout = view.findViewById(2131297491);
        confirmLayout = view.findViewById(2131297537);
        divider = view.findViewById(2131297077);
        divider.setVisibility(View.GONE);


        dialog = new Dialog(context, 2131951621);
        dialog.setContentView(view);
        // The root gets 85% of the display width with its height wrapping its content. For
        // example, 1080 px gives 918 px, and the cast drops any fraction.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * Guarded so it can be called before build(). The setters and show() have no such guard and
     * need build() first.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public TipDialogBuilder setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public TipDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public TipDialogBuilder setMessage(String content) {
        hasMessage = true;
        // An empty message leaves the text empty but still marks the message as present. Any other
        // string is parsed as HTML, so markup tags are rendered rather than shown.
        if ("".equals(content)) {
            messageView.setText("");
        } else {
            messageView.setText(Html.fromHtml(content));
        }
        return this;
    }

    public TipDialogBuilder setCancelButton(String btName, final View.OnClickListener listener) {
        hasCancel = true;
        // An empty label falls back to the cancel string resource.
        if ("".equals(btName)) {
            cancelButton.setText(context.getString(R.string.cancel));
        } else {
            cancelButton.setText(btName);
        }
        // The wrapper calls the caller's listener first and then always dismisses the dialog, so
        // the listener need not close it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public TipDialogBuilder setConfirmButton(String btName, final View.OnClickListener listener) {
        hasConfirm = true;
        // An empty label falls back to a default string resource, the same one used when no button
        // is set at all.
        if ("".equals(btName)) {
            confirmButton.setText(context.getString(2131887077));
        } else {
            confirmButton.setText(btName);
        }
        // Unlike cancel, this click only forwards to the listener, so the dialog stays open until
        // something calls dismiss().
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }

    public TipDialogBuilder setTitle(String title) {
        hasTitle = true;
        // An empty title uses the same default string that applyVisibility shows when neither
        // title nor message was set.
        if ("".equals(title)) {
            titleView.setText(context.getString(2131886799));
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * 根据已设置的内容切换各控件的显示状态
     */
    private void applyVisibility() {
        // With neither title nor message, the default title is shown so the dialog is never blank.
        if (!hasTitle && !hasMessage) {
            titleView.setText(context.getString(2131886799));
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasInput) {
            inputView.setVisibility(View.VISIBLE);
        }
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }
        // When no button was set, confirm appears with the default label and a click only
        // dismisses, so the dialog can always be closed.
        if (!hasConfirm && !hasCancel) {
            confirmButton.setText(context.getString(2131887077));
            confirmLayout.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // With two buttons, both are shown with the divider between them. With one button, the
        // other button's layout and the divider are hidden.
        if (hasConfirm && hasCancel) {
            confirmLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        if (hasConfirm && !hasCancel) {
            confirmLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (!hasConfirm && hasCancel) {
            confirmLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        }
    }

    public void show() {
        // Visibility is decided at show time, so setters can be called in any order after build().
        applyVisibility();
        dialog.show();
    }
}
