/*
 * Shows a modal confirmation with a title, a message, a confirm button, a cancel button and a
 * close icon on a white rounded background. The caller sets the texts and a ConfirmCallback before
 * or after construction. The confirm button closes the dialog and then notifies the callback,
 * while cancel, close and the back key only close it.
 */
package com.aldatro.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.R;

public class ConfirmDialog extends Dialog {

    private TextView titleText;
    private TextView contentText;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * Optional and null until setCallback is called; with no callback, confirming just closes the
     * dialog.
     */
    private ConfirmCallback callback;

    public interface ConfirmCallback { void onConfirm(); }

    public ConfirmDialog(@NonNull Context context) {
        super(context, 2131951902);
        initView(context);
    }

    private void initView(Context context) {
        View dialogCustomView = LayoutInflater.from(context).inflate(2131493076, null);
        // 设置白色圆角背景
        dialogCustomView.setBackgroundDrawable(AgreementDialog.createRoundedDrawable(context.getResources().getColor(R.color.white), DensityUtils.dpToPx(getContext(),12)));
        View closeIcon = dialogCustomView.findViewById(R.id.iv_close);
        // 设置关闭节点
        closeIcon.setOnClickListener(v -> onCloseClick(v));

        this.titleText  = dialogCustomView.findViewById(R.id.tv_content);
        this.contentText = dialogCustomView.findViewById(2131298671);
        this.confirmButton = dialogCustomView.findViewById(2131298439);
        this.cancelButton = dialogCustomView.findViewById(2131298467);
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));


        this.setContentView(dialogCustomView);
        // Cancelable, so the back key dismisses the dialog without any callback.
        this.setCancelable(true);
    }

    private void onCloseClick(View v) {
        dismiss(); // 关闭对话框
    }
    private void onConfirmClick(View v) {
        // Dismisses before notifying, so onConfirm runs after the dialog has already been asked to
        // close.
        dismiss(); // 关闭对话框
        if (callback != null) { callback.onConfirm(); }
    }

    private void onCancelClick(View v) {
        dismiss(); // 关闭对话框
    }

    /**
     * 设置标题文本
     * @param text 标题文本
     */
    public void setTitleText(String text) {
        // The null check covers a layout in which findViewById found no view; the fields are
        // assigned once in initView and never cleared.
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * 设置内容文本
     * @param content 内容文本
     */
    public void setContent(String content) {
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    /**
     * 设置回调接口
     * @param callback 回调实例
     */
    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    /**
     * Only makes the cancel button visible; nothing in this class hides it again.
     */
    public void showCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
}
