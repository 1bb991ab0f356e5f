// Stand-in for MNProgressHUD's MProgressBarDialog (com.github.maning0303:MNProgressHUD, not served): a progress
// dialog with a ring (style 1) or a horizontal bar (style 0) and a message, styled by its Builder.
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maning.mndialoglibrary.view.MNHudCircularProgressBar;

public class MProgressBarDialog {
    public static final int MProgressBarDialog_Style_Horizontal = 0;
    public static final int MProgressBarDialog_Style_Circle = 1;

    private final Builder builder;
    private Dialog dialog;
    private MNHudCircularProgressBar circleBar;
    private ProgressBar horizontalBar;
    private TextView messageView;
    private DialogInterface.OnDismissListener dismissListener;
    private OnCancelListener cancelListener;

    /** Called when the user cancels the dialog with the back key. */
    public interface OnCancelListener {
        void onCancel();
    }

    private MProgressBarDialog(Builder builder) {
        this.builder = builder;
    }

    /** Shows the dialog (when hidden) with progress out of max and the message. */
    public void showProgress(int progress, int max, String message) {
        if (dialog == null) {
            createDialog();
        }
        if (circleBar != null) {
            circleBar.setMax(max);
            circleBar.setProgress(progress);
        } else {
            horizontalBar.setMax(max);
            horizontalBar.setProgress(progress);
        }
        messageView.setText(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        if (dialog != null) dialog.setOnDismissListener(listener);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void createDialog() {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnCancelListener(d -> {
            if (cancelListener != null) cancelListener.onCancel();
        });

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundViewColor);
        background.setCornerRadius(builder.cornerRadius * density);
        background.setStroke((int) (builder.strokeWidth * density), builder.strokeColor);
        box.setBackground(background);

        if (builder.style == MProgressBarDialog_Style_Circle) {
            circleBar = new MNHudCircularProgressBar(context);
            circleBar.setColors(builder.progressColor, builder.progressbarBackgroundColor);
            circleBar.setWidths(builder.circleProgressBarWidth * density, builder.circleProgressBarBackgroundWidth * density);
            box.addView(circleBar, new LinearLayout.LayoutParams((int) (60 * density), (int) (60 * density)));
        } else {
            horizontalBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            box.addView(horizontalBar, new LinearLayout.LayoutParams((int) (200 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        messageView = new TextView(context);
        messageView.setTextColor(builder.textColor);
        messageView.setTextSize(14);
        messageView.setPadding(0, (int) (10 * density), 0, 0);
        box.addView(messageView);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(builder.backgroundWindowColor);
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (builder.windowFullscreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (builder.animationId != 0) {
                window.setWindowAnimations(builder.animationId);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private boolean windowFullscreen;
        private int style = MProgressBarDialog_Style_Horizontal;
        private int animationId;
        private int backgroundWindowColor = Color.TRANSPARENT;
        private int backgroundViewColor = Color.DKGRAY;
        private int strokeColor = Color.TRANSPARENT;
        private float strokeWidth;
        private float cornerRadius = 6;
        private int progressColor = Color.WHITE;
        private int progressbarBackgroundColor = Color.GRAY;
        private int circleProgressBarWidth = 3;
        private int circleProgressBarBackgroundWidth = 3;
        private int textColor = Color.WHITE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isWindowFullscreen(boolean fullscreen) {
            windowFullscreen = fullscreen;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setAnimationID(int animationId) {
            this.animationId = animationId;
            return this;
        }

        public Builder setBackgroundWindowColor(int color) {
            backgroundWindowColor = color;
            return this;
        }

        public Builder setBackgroundViewColor(int color) {
            backgroundViewColor = color;
            return this;
        }

        public Builder setStrokeColor(int color) {
            strokeColor = color;
            return this;
        }

        /** In dp. */
        public Builder setStrokeWidth(float width) {
            strokeWidth = width;
            return this;
        }

        /** In dp. */
        public Builder setCornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder setProgressColor(int color) {
            progressColor = color;
            return this;
        }

        public Builder setProgressbarBackgroundColor(int color) {
            progressbarBackgroundColor = color;
            return this;
        }

        /** In dp. */
        public Builder setCircleProgressBarWidth(int width) {
            circleProgressBarWidth = width;
            return this;
        }

        /** In dp. */
        public Builder setCircleProgressBarBackgroundWidth(int width) {
            circleProgressBarBackgroundWidth = width;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public MProgressBarDialog build() {
            return new MProgressBarDialog(this);
        }
    }
}
