/*
 * Popup holding a BubbleSeekBar and a confirm button. The value chosen on the bar is reported to
 * the listener only when confirm is tapped, after which the popup closes.
 */
package com.aldatro.video.widget.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.widget.BubbleSeekBar;

/**
 * 进度条封装
 */

public class SeekBarPopWindow extends BasePopWindow {

    private BubbleSeekBar seekBar;
    private ImageView confirmButton;
    private TextView valueLabel;
    private OnValueChangeListener listener;

    public SeekBarPopWindow(Context context, OnValueChangeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return 2131493437;
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected void bindListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void findViews(View view) {
        seekBar = view.findViewById(2131296658);
        confirmButton = view.findViewById(2131297237);
        valueLabel = view.findViewById(2131298671);
    }

    public void setProgress(float val) {
        // The views exist only after findViews, so calls made earlier are ignored.
        if (null != seekBar) {
            seekBar.setProgress(val);
        }
    }

    public void setRange(float min, float max) {
        if (null != seekBar) {
            seekBar.setMax(max);
            seekBar.setMin(min);
            // Each range change resets the progress to 1.0, e.g. a range of 0.5 to 2 starts at
            // 1.0.
            seekBar.setProgress(1.0F);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setLabelText(String label) {
        if (null != valueLabel) {
            // Concatenating with an empty string turns a null label into the text "null".
            valueLabel.setText("" + label);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The popup is dismissed even when no listener is set.
        if (id == 2131297237) {
            if (null != listener) {
                listener.onValueChange(seekBar.getProgressFloat());
            }
            dismiss();
        }
    }

    public interface OnValueChangeListener {
        void onValueChange(float newVal);
    }
}
