/*
 * Shows three ratio choices and a cancel button. Each choice dismisses the popup and then passes a
 * fixed integer code to the listener: ratio1Button gives 1, ratio2Button gives 2 and ratio3Button
 * gives 3. The listener is optional and skipped when null, and cancel only dismisses. Buttons are
 * looked up in findViews and wired in bindListeners, in that order.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class RatioPopupWindow extends BasePopWindow {
    private RatioListener listener;
    
    private Button ratio1Button;
    private Button ratio2Button;
    private Button ratio3Button;
    private Button cancelButton;

    @Override
    public boolean shouldDimBackground() {
        return false;
    }
    
    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_ratio_layout;
    }
    
    @Override
    protected void findViews(View contentView) {
        ratio1Button = contentView.findViewById(R.id.ratio1Button);
        ratio2Button = contentView.findViewById(R.id.ratio2Button);
        ratio3Button = contentView.findViewById(R.id.ratio3Button);
        cancelButton = contentView.findViewById(R.id.cancelButton);
    }
    
    @Override
    protected void initContent() {
    }
    
    @Override
    protected void bindListeners() {
        ratio1Button.setOnClickListener(this::onRatio1Click);
        ratio2Button.setOnClickListener(this::onRatio2Click);
        ratio3Button.setOnClickListener(this::onRatio3Click);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    public RatioPopupWindow(Context context, RatioListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * From this popup, ratioType is only ever 1, 2 or 3. What each code means is up to the
     * receiver.
     */
    public interface RatioListener {
        void onRatioSelected(int ratioType);
    }

    private void onRatio1Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onRatioSelected(1);
        }
    }

    private void onRatio2Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onRatioSelected(2);
        }
    }

    private void onRatio3Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onRatioSelected(3);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }
}
