/*
 * Shows a choice of 60, 30, 15, 5 or 1 minutes, plus reset and cancel, and reports the result
 * through a TimerListener. Each choice closes the popup first and then passes its number of
 * minutes; reset closes it and calls onReset(), and cancel only closes it. The background is not
 * dimmed.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;

public class TimerPopWindow extends BasePopWindow {

    /**
     * Set at construction and may be null, in which case each button only closes the popup.
     */
    private TimerListener listener;

    private Button button60;
    private Button button30;
    private Button button15;
    private Button button5;
    private Button button1;
    private Button buttonReset;
    private Button buttonCancel;

    public TimerPopWindow(Context context, TimerListener listener) {
        super(context);
        this.listener = listener;
    }

    /*
     * ------------------------------------------------------------------------------------------------------------------
     * event handlers
     * ------------------------------------------------------------------------------------------------------------------ */
    private void onButton60Click(View v) {
        // The popup closes before the listener runs; 60 is passed as a count of minutes.
        dismiss();
        if (listener != null) {
            listener.onTimeSelected(60);
        }
    }

    private void onButton30Click(View v) {
        dismiss();
        if (listener != null) {
            listener.onTimeSelected(30);
        }
    }

    private void onButton15Click(View v) {
        dismiss();
        if (listener != null) {
            listener.onTimeSelected(15);
        }
    }

    private void onButton5Click(View v) {
        dismiss();
        if (listener != null) {
            listener.onTimeSelected(5);
        }
    }

    private void onButton1Click(View v) {
        // Unlike the other handlers, this one logs any exception from dismiss() or the listener
        // instead of letting it reach the click dispatcher.
        try {
            dismiss();
            if (listener != null) {
                listener.onTimeSelected(1);
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    private void onResetClick(View v) {
        // Reset goes to its own callback rather than a time value, so a listener can tell it apart
        // from any minute choice.
        dismiss();
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Closes without calling the listener, so nothing is reported.
     */
    private void onCancelClick(View v) {
        dismiss();
    }

    /*
     * ------------------------------------------------------------------------------------------------------------------
     * overrides
     * ------------------------------------------------------------------------------------------------------------------ */

    @Override
    protected int getContentLayoutRes() {
        return R.layout.dialog_play_pending_selection;
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    @Override
    protected void bindListeners() {
        // Each button is wired to a fixed minute value or action; the numbers live in the handlers
        // above.
        button60.setOnClickListener(v -> onButton60Click(v));
        button30.setOnClickListener(v -> onButton30Click(v));
        button15.setOnClickListener(v -> onButton15Click(v));
        button5.setOnClickListener(v -> onButton5Click(v));
        button1.setOnClickListener(v -> onButton1Click(v));
        buttonReset.setOnClickListener(v -> onResetClick(v));
        buttonCancel.setOnClickListener(v -> onCancelClick(v));
    }

    @Override
    protected void findViews(View contentView) {
        button60 = contentView.findViewById(R.id.button_60);
        button30 = contentView.findViewById(R.id.button_30);
        button15 = contentView.findViewById(R.id.button_15);
        button5 = contentView.findViewById(R.id.button_5);
        button1 = contentView.findViewById(R.id.button_1);
        buttonReset = contentView.findViewById(R.id.button_reset);
        buttonCancel = contentView.findViewById(R.id.button_cancel);
    }

    @Override
    protected void initContent() {

    }

    public interface TimerListener {
        /**
         * minute is one of 60, 30, 15, 5 or 1, the only values the handlers pass.
         */
        void onTimeSelected(int minute);

        /**
         * Called when the reset button is tapped, after the popup has closed.
         */
        void onReset();
    }
}
