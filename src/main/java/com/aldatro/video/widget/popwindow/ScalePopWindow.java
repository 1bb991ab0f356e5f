/*
 * Lets the user pick a scale factor of 3, 2, 1 or 0.5, or reset, and reports the choice through
 * ScaleListener after closing the sheet; cancel only closes. Reset and cancel are stored as fields
 * and wired in bindListeners. The four scale buttons are wired directly in findViews and are not
 * stored.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class ScalePopWindow extends BasePopWindow {

    private ScaleListener listener;
    private Button btnReset, btnCancel;

    public ScalePopWindow(Context context, ScaleListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.widget_scale_ui;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {

        btnReset.setOnClickListener(view -> onResetClick(view));
        btnCancel.setOnClickListener(view -> onCancelClick(view));
    }

    @Override
    protected void findViews(View contentView) {

        btnCancel = contentView.findViewById(R.id.btnCancel);
        btnReset = contentView.findViewById(R.id.btnReset);

        // The scale buttons are wired here rather than in bindListeners. Each id must exist in the
        // layout, or findViewById returns null and the call throws.
        contentView.findViewById(R.id.btnScale3).setOnClickListener(view -> onScale3Click(view));
        contentView.findViewById(R.id.btnScale2).setOnClickListener(view -> onScale2Click(view));
        contentView.findViewById(R.id.btnScale1).setOnClickListener(view -> onScale1Click(view));
        contentView.findViewById(R.id.btnScale0_5).setOnClickListener(view -> onScaleHalfClick(view));
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    /**
     * Each handler dismisses first and then notifies. listener is read at click time because the
     * base constructor binds these handlers before listener is assigned.
     */
    private void onResetClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onReset();
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onScale3Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onScaleSelected(3f);
        }
    }

    private void onScale2Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onScaleSelected(2f);
        }
    }

    private void onScale1Click(View view) {
        dismiss();
        if (listener != null) {
            listener.onScaleSelected(1f);
        }
    }

    /**
     * 0.5 is the only factor here below 1.
     */
    private void onScaleHalfClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onScaleSelected(0.5f);
        }
    }

    public interface ScaleListener {
        void onReset();
        void onScaleSelected(float scale);
    }
}
