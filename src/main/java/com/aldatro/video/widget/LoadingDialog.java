/*
 * Shows a non-cancelable loading dialog with an optional message and no background dimming.
 * setMessage both updates the text and shows the dialog, so callers can use it in place of show().
 */
package com.aldatro.video.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.base.basetoolutilsmodule.log.LogUtils;

public class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(@NonNull Context context) {
        super(context, 2131951902);
        initView(context);
    }

    private void initView(Context context) {
        View dialogCustomView = LayoutInflater.from(context)
                .inflate(2131493565, null);
        this.messageText  = dialogCustomView.findViewById(2131298669);
        this.setContentView(dialogCustomView);
        this.setCancelable(false);
        //删除背景灰度
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The attributes object is the window's own, so the dim value is changed on it directly.
        lp.dimAmount=0.0f; // 设置背景完全透明
    }

    public void setMessage(String message) {
        try {
            if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()) {
                return;
            }
            // A null or empty message hides the text view, but the dialog still shows;
            // setMessage("") gives a dialog with no text.
            if (messageText != null && !TextUtils.isEmpty(message)) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(message);
            } else {
                if (messageText != null) {
                    messageText.setVisibility(View.GONE);
                }
            }
            show();
        } catch (Exception ex) {
            // Any exception from updating or showing is logged under the tag Dialog with its
            // message and is not rethrown to the caller.
            LogUtils.error("Dialog",ex.getMessage());
        }
    }
}
