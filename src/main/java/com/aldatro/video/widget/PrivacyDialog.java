/*
 * Shows a fixed-width, non-cancelable consent dialog whose body text ends in two tappable links,
 * each opening an in-app web page through ARouter. initView stores the context, inflates the
 * rounded layout, binds the views, builds the linked text and then sizes the window, in that
 * order, because setupText and getLocalizedResources read fields set earlier. Agree and disagree
 * only forward to PrivacyCallback and leave the dialog open, so the caller decides when to dismiss
 * it.
 */
package com.aldatro.video.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so getLocalizedResources can reach the constructing context's resources; it is assigned
     * first in initView.
     */
    private Context context;
    private TextView contentText;
    private TextView agreeButton;
    private TextView disagreeButton;
    private PrivacyCallback callback;

    @SuppressLint("ResourceAsColor")
    private void setupText() {
        // setText replaces any earlier content, so calling setupText again rebuilds the sentence
        // instead of appending the links twice.
        contentText.setText("为保障你的合法权益, 请先阅读并同意");
        // 用户服务协议链接
        SpannableString agreementText = new SpannableString("用户服务协议");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ARouter.getInstance().build("/ui/other/WebActivity")
                        .withString("loadUrl", getLocalizedResources().getString(2131886254))
                        .withString("title", "用户服务协议")
                        .navigation();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // 添加下划线
            }
        };
        // End index 6 is the length of the six-character link text, so the click and color spans
        // cover the whole word.
        agreementText.setSpan(clickableSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setSpan(new ForegroundColorSpan(getLocalizedResources().getColor(2131100250)), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString andText = new SpannableString("和");
        // A ClickableSpan whose onClick does nothing and whose underline is turned off, so tapping
        // the connector between the two links has no effect.
        andText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // 不下划线
            }

            @Override
            public void onClick(@NonNull View widget) {
            }
        }, 0, andText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        andText.setSpan(new ForegroundColorSpan(getLocalizedResources().getColor(2131100330)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 隐私保护政策链接
        SpannableString privacyText = new SpannableString("隐私保护政策");
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ARouter.getInstance().build("/ui/other/WebActivity")
                        .withString("loadUrl", getLocalizedResources().getString(2131886919))
                        .withString("title", "隐私保护政策")
                        .navigation();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Unlike the agreement link, this span sets its own paint color as well as the
                // underline.
                ds.setColor(getLocalizedResources().getColor(2131100252)); // 设置不同颜色
                ds.setUnderlineText(true); // 添加下划线
            }
        };
        privacyText.setSpan(privacySpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setSpan(new ForegroundColorSpan(getLocalizedResources().getColor(2131100250)), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 追加到文本视图
        contentText.append(agreementText);
        contentText.append(andText);
        contentText.append(privacyText);
        // LinkMovementMethod lets the ClickableSpans receive taps; without it the links are drawn
        // but do nothing.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    public PrivacyDialog(@NonNull Context context, int themeResId) 
    {
        super(context, themeResId);
        initView(context);
    }

    /**
     * cornerRadius is in pixels, so callers convert from dp first, as initView does.
     */
    public static GradientDrawable createRoundedDrawable(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color); // 设置颜色
        drawable.setCornerRadius(cornerRadius); // 设置圆角
        return drawable;
    }

    private void initView(Context context) {
        this.context = context;
        View dialogCustomView = LayoutInflater.from(context).inflate(2131493611, null);
        // 设置白色圆角背景
        dialogCustomView.setBackgroundDrawable(createRoundedDrawable(context.getResources().getColor(R.color.white), DensityUtils.dpToPx(getContext(),12)));

        // The content view must be set before the Dialog-level findViewById calls below, which
        // search the window's content.
        this.setContentView(dialogCustomView);
        this.contentText  = findViewById(2131298678);
        this.agreeButton  = findViewById(2131298439);
        this.disagreeButton = findViewById(2131298495);
        this.agreeButton.setOnClickListener(this);
        this.disagreeButton.setOnClickListener(this);
        setupText();
        // Centers the window and fixes its width at 300dp converted to pixels; the height keeps
        // the window's default.
        setWindowLayout();
        setCancelable(false);
        // Both flags are off, so neither the back key nor a tap outside closes the dialog; only a
        // dismiss from the caller does.
        setCanceledOnTouchOutside(false);
    }

    private void setWindowLayout() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dpToPx(getContext(), 300);
        window.setAttributes(params);
    }

    /**
     * 获取统一语言的资源配置
     * @return Resources with unified language
     */
    public Resources getLocalizedResources() {
        // Applies a default Configuration to the context's Resources in place and returns that
        // same object. Every link tap and span color lookup reapplies it, and the change also
        // reaches everything else that shares this Resources instance.
        Resources resources = context.getResources();
        Configuration config = new Configuration();
        config.setToDefaults(); // 获取默认配置
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * 设置回调接口
     * @param callback 回调实例
     */
    public void setCallback(PrivacyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Compares against the same ids bound in initView. Neither branch dismisses the dialog,
        // and with no callback set a tap does nothing.
        if (id == 2131298439) {
            if (callback != null) { callback.onAgree(); }
        } else if (id == 2131298495) {
            if (callback != null) { callback.onDisagree(); }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface PrivacyCallback { void onAgree(); void onDisagree(); }
}
