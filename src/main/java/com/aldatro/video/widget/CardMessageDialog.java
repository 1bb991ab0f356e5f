/*
 * Shows a message card with a close button that appears two seconds after the dialog is shown.
 * setMessage and setMessageWithVisibility show the dialog only when the stored Context is an
 * Activity that is not finishing or destroyed; otherwise they return silently without showing.
 * Closing from a JFTBaseActivity also asks that activity's handler, RequestManager and
 * MainThreadHelper to drop pending work before dismissing.
 */
package com.aldatro.video.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.base.networkmodule.request.RequestManager;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.utils.MainThreadHelper;

public class CardMessageDialog extends Dialog {
    private TextView messageView;
    private ImageView closeButton;
    /**
     * Public so callers can set the action text directly; the dialog itself never writes to it.
     */
    public TextView actionTextView;
    private CardView cardView;
    /**
     * Kept so the set-message methods can check whether the owning activity is still alive before
     * calling show.
     */
    private Context context;

    public CardMessageDialog(@NonNull Context context) {
        super(context, 2131951881);
        this.context = context;
        initViews(context);
    }


    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(2131493307, null);
        messageView = view.findViewById(2131298669);
        closeButton = view.findViewById(2131297150);
        cardView = view.findViewById(2131296793);
        actionTextView = view.findViewById(2131298467);
        setContentView(view);
        setCancelable(true);
        // The lambda captures the constructor's context, so the cleanup in onCloseClick targets
        // the activity that created the dialog.
        closeButton.setOnClickListener(view1 -> onCloseClick(context, view1));
        getWindow().getAttributes().dimAmount = 0f;
    }

    /**
     * Only a JFTBaseActivity context gets the cleanup. Passing null to removeCallbacksAndMessages
     * asks the handler to drop every queued callback and message. The dismiss runs in every case,
     * including when the cleanup throws.
     */
    private void onCloseClick(Context context, View view) {
        if (context instanceof JFTBaseActivity) {
            try {
                ((JFTBaseActivity) context).handler.removeCallbacksAndMessages(null);
                RequestManager.getInstance().cancelAll();
                MainThreadHelper.getInstance().cancelAll();
            } catch (Exception e) {
            }
        }
        dismiss();
    }

    private void showCloseButton() {
        this.closeButton.setVisibility(View.VISIBLE);
    }

    public void setCardClickListener(View.OnClickListener listener) {
        cardView.setOnClickListener(listener);
    }

    /**
     * An empty or null message hides the message view but still shows the dialog, provided the
     * activity checks pass.
     */
    public void setMessage(String message) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        } else {
            return;
        }
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
        show();
    }

    public void setMessageWithVisibility(String message, boolean visible) {
        if (context == null) {
            return;
        }
        // The card's visibility is applied before the activity check, so it changes even when the
        // method then returns without showing.
        if (visible) {
            cardView.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        } else {
            return;
        }
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
        show();
    }


    @Override
    public void show() {
        super.show();
        if (closeButton != null) {
            // Each show posts its own two-second reveal of the close button. Showing twice posts
            // two reveals; that is harmless because both only set VISIBLE.
            closeButton.postDelayed(() -> showCloseButton(), 2 * 1000);
        }
    }
}
