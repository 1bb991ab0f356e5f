/*
 * Shows a modal, non-cancelable agreement dialog with four tappable texts. The two link texts open
 * the in-app web page through ARouter, passing a URL and a title taken from string resources. The
 * cancel and confirm texts only forward to the registered ChoiceListener and never dismiss the
 * dialog, so the listener has to close it. The window is centred and 300 dp wide, over a white
 * background with 12 dp rounded corners.
 */
package com.aldatro.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.R;

public class AgreementDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the user's choice. Neither callback is preceded by a dismiss, so the implementer
     * decides whether the dialog closes.
     */
    public interface ChoiceListener {
        public void onCancel();

        public void onConfirm();
    }

    private Context context;
    private TextView privacyLink;
    private TextView agreementLink;
    private TextView cancelView;
    private TextView confirmView;
    private ChoiceListener listener;

    public AgreementDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews(context);
    }

    /**
     * colorId goes straight to setColor, so it must be a resolved color value such as
     * getColor(...), not a resource id. radius is in pixels. ClipboardInputDialog reuses this
     * helper for the same rounded white background.
     */
    public static GradientDrawable createRoundedDrawable(int colorId, int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(colorId);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with a null parent drops the root's layout params, which is why the window
        // width is set explicitly in initWindow.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null);
        view.setBackgroundDrawable(createRoundedDrawable(this.context.getResources().getColor(R.color.white),
                DensityUtils.dp2px(getContext(), 12.0F)));
        setContentView(view);
        // The Dialog lookups search the content view, so they only find these views after
        // setContentView has run.
        privacyLink = (TextView) findViewById(R.id.tv_privacy);
        agreementLink = (TextView) findViewById(R.id.tv_agreement);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);

        privacyLink.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // Runs after setContentView, so the width applies to the window that now holds the
        // inflated layout.
        initWindow();

        // Together with the next line, the back key and outside touches cannot close the dialog,
        // so only the listener's handling of cancel or confirm ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width is overridden, converted from 300 dp to pixels; the height keeps whatever
        // the theme gives it.
        params.width = DensityUtils.dp2px(getContext(), 300.0F);
        window.setAttributes(params);
    }

    public void setChoiceListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy:
                // Opens the web page route with two string extras: "loadUrl", the privacy URL, and
                // "title", the privacy title. The dialog stays open underneath.
                ARouter.getInstance().build("/ui/other/WebActivity")
                        .withString("loadUrl", getContext().getResources().getString(R.string.privacy_link))
                        .withString("title", getContext().getResources().getString(R.string.agreement_privacy))
                        .navigation();
                break;
            case R.id.tv_agreement:
                ARouter.getInstance().build("/ui/other/WebActivity")
                        .withString("loadUrl", getContext().getResources().getString(R.string.agreement_link))
                        .withString("title", getContext().getResources().getString(R.string.agreement_title))
                        .navigation();
                break;
            case R.id.tv_cancel:
                // With no listener set, tapping cancel or confirm does nothing and the dialog
                // cannot be closed by the user.
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
