/*
 * Wraps one TextView as a 28dp-high SMS code button whose look follows the enabled state. Enabling
 * applies the active background and white text, restores the initial label and cancels any
 * countdown. Disabling swaps to the default background and grey text. Each constructor runs
 * initView, which builds the button and then calls the overridden setEnabled, so the view starts
 * disabled. The colour fields hold resource ids, which become colours only when setEnabled looks
 * them up.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aldatro.video.R;

import com.base.basetoolutilsmodule.density.DensityUtils;
/*****************************************************
 *
 * SmsTimerView
 * 倒计时按钮
 *
 *****************************************************/
public class SmsTimerView extends FrameLayout {

    /**
     * Cancelled through cancelTimer each time the view is enabled; cancelTimer skips the call
     * while this field is still null.
     */
    private CountDownTimer countDownTimer;
    private TextView smsButton;
    /**
     * Reset to false on every setEnabled(true); disabling leaves it as it is.
     */
    private boolean counting = false;

    /**
     * Colour resource ids, not colour values; setEnabled passes them to getResources().getColor.
     */
    private int enabledTextColor;
    private int disabledTextColor;

    public SmsTimerView(Context context) {
        super(context);
        initView();
    }

    public SmsTimerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmsTimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        // These must be set before the setEnabled(false) call below, which looks the ids up; an id
        // of 0 would make getColor throw Resources.NotFoundException.
        enabledTextColor = R.color.white;
        disabledTextColor = R.color.color_999999;

        smsButton = new TextView(getContext());
        smsButton.setBackgroundResource(R.drawable.e_msg_shape);
        smsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        smsButton.setMinWidth(DensityUtils.dp2px(getContext(), 88));
        smsButton.setText("获取验证码");
        // Calls the override, so the initial look is the disabled background and grey text, even
        // though the label above is already set.
        setEnabled(false);
        smsButton.setGravity(Gravity.CENTER);
        smsButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 28)));

        addView(smsButton);
        setupClickListener();
    }

    public boolean isNull(Object value) {
        return value == null;
    }

    public void cancelTimer() {
        if (!isNull(countDownTimer)) {
            countDownTimer.cancel();
        }
    }

    protected void setupClickListener() {
        if (isNull(smsButton)) {
            return;
        }

        smsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener is ever stored, so there is nothing to notify
                SendSmsListener sendSmsListener = null;
                if (!isNull(sendSmsListener)) {
                    throw new NullPointerException();
                }
            }
        });
    }

    /**
     * 设置按钮是否可以点击
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Guards calls made while smsButton is still null, before initView has assigned it.
        if (isNull(smsButton)) {
            return;
        }
        smsButton.setEnabled(enabled);
        smsButton.setBackgroundResource(enabled ? R.drawable.e_msg_shape : R.drawable.e_msg_shape_default);
        smsButton.setTextColor(getResources().getColor(enabled ? enabledTextColor : disabledTextColor));
        // Only enabling resets the label, the counting flag and the timer.
        if (enabled) {
            //恢复初值
            smsButton.setText("获取验证码");
            counting = false;
            cancelTimer();
        }
    }

    public void setSendSmsListener(SendSmsListener sendSmsListener) {
    }

    public static abstract class SendSmsListener {
    }
}
