/*
 * Shows a non-cancelable preview of a bitmap with save, cancel and close controls. The caller
 * supplies the image with setBitmap and a SaveImageCallback. Save and cancel notify the callback
 * and then dismiss, while close dismisses without notifying.
 */
package com.aldatro.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class SaveImageDialog extends Dialog {

    private ImageView image;
    private ImageView closeButton;
    private Context context;

    // 视图组件
    private TextView saveButton;
    private TextView cancelButton;

    // 回调接口
    private SaveImageCallback callback;

    public interface SaveImageCallback {
        void save();
        void onCancel();
    }

    public SaveImageDialog(@NonNull Context context) {
        super(context, 2131951902);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // 获取自定义布局
        View dialogCustomView = LayoutInflater.from(context)
                .inflate(2131493540, null);
        // 初始化视图组件
        this.image = dialogCustomView.findViewById(2131297950);
        // These views are read from the inflated layout before setContentView, so the fields are
        // filled even before the dialog is shown.
        this.closeButton = dialogCustomView.findViewById(2131297150);
        this.saveButton = dialogCustomView.findViewById(2131296600);
        this.cancelButton = dialogCustomView.findViewById(2131296618);
        // 设置对话框内容视图
        this.setContentView(dialogCustomView);
        // 设置对话框不可取消（点击返回键或外部不关闭）
        this.setCancelable(false);

        // 设置按钮点击事件监听
        saveButton.setOnClickListener(v -> onSaveClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));

    }

    /**
     * 保存按钮点击事件处理
     * @param v 被点击的视图
     */
    private void onSaveClick(View v) {
        // The callback runs before dismiss, so the dialog is still showing while it runs; without
        // a callback the button only closes the dialog.
        if (callback != null) {
            callback.save();
        }
        dismiss(); // 关闭对话框
    }

    /**
     * 取消按钮点击事件处理
     * @param v 被点击的视图
     */
    private void onCancelClick(View v) {
        if (callback != null) {
            callback.onCancel();
        }
        dismiss(); // 关闭对话框
    }

    /**
     * 关闭按钮点击事件处理
     * @param v 被点击的视图
     */
    private void onCloseClick(View v) {
        // Close notifies nothing, so a SaveImageCallback receives neither save nor onCancel for
        // it.
        dismiss(); // 关闭对话框
    }

    /**
     * 设置图片
     */
    public void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and leaves any earlier image in place; calling this after
        // show() updates the visible preview.
        if (image != null && bitmap != null) {
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * 设置回调接口
     * @param callback 回调实例
     */
    public void setCallback(SaveImageCallback callback) {
        this.callback = callback;
    }
}
