/*
 * Inflates the tip layout into this LinearLayout and forwards taps on its text view to an optional
 * ClickCallback.
 */
package com.aldatro.video.ui.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.aldatro.video.R;

public class VipTipView extends LinearLayout {
    private ClickCallback callback;

    public VipTipView(Context context) {
        super(context);
        init();
    }

    public VipTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VipTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here. The listener reads the callback field at click time, so
     * setCallback works before or after inflation, and taps are ignored while the callback is
     * null.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_vip_tip, this);
        findViewById(R.id.textView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onTipClicked();
                }
            }
        });
    }

    /**
     * 设置提示点击回调
     */
    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    public interface ClickCallback {
        void onTipClicked();
    }
}
