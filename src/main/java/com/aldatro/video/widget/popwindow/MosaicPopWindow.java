/*
 * Shows a menu of three mosaic styles plus a cancel button and passes the chosen
 * MosaicLayer.MosaicType to a MosaicListener. Each style button closes the popup first and then
 * reports its type, while cancel only closes it. The background is not dimmed; a semi-transparent
 * black mask color is set when the views are found.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;
import com.aldatro.video.ui.template.model.MosaicLayer;

public class MosaicPopWindow extends BasePopWindow {

    /**
     * Fixed at construction and may be null, in which case the buttons only close the popup.
     */
    private final MosaicListener listener;

    private Button buttonPixellate;
    private Button buttonBlur;
    private Button buttonCrystallize;
    private Button buttonCancel;

    public MosaicPopWindow(Context context, MosaicListener listener) {
        super(context);
        this.listener = listener;
    }

    /*
     * ------------------------------------------------------------------------------------------------------------------
     * event handlers
     * ------------------------------------------------------------------------------------------------------------------ */
    private void onPixellateClick(View v) {
        // The popup closes before the listener runs, so the callback sees it already dismissed.
        dismiss();
        if (listener != null) {
            listener.onMosaicSelected(MosaicLayer.MosaicType.pixellate);
        }
    }

    private void onBlurClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onMosaicSelected(MosaicLayer.MosaicType.blur);
        }
    }

    private void onCrystallizeClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onMosaicSelected(MosaicLayer.MosaicType.crystallize);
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
        return R.layout.dialog_mosaic;
    }

    @Override
    public boolean shouldDimBackground() {
        // No dimming here; the mask color set in findViews() is used instead.
        return false;
    }

    @Override
    protected void bindListeners() {
        // One handler per button; the three style buttons report a type and cancel reports
        // nothing.
        buttonPixellate.setOnClickListener(v -> onPixellateClick(v));
        buttonBlur.setOnClickListener(v -> onBlurClick(v));
        buttonCrystallize.setOnClickListener(v -> onCrystallizeClick(v));
        buttonCancel.setOnClickListener(v -> onCancelClick(v));
    }

    @Override
    protected void findViews(View contentView) {
        buttonPixellate = contentView.findViewById(R.id.btn_pixellate);
        buttonBlur = contentView.findViewById(R.id.btn_blur);
        buttonCrystallize = contentView.findViewById(R.id.btn_crystallize);
        buttonCancel = contentView.findViewById(R.id.button_cancel);
        // Set alongside the view lookup so the mask applies from the first display.
        setMaskColor(Color.parseColor("#7F000000"));
    }

    @Override
    protected void initContent() {

    }

    /**
     * Called at most once per popup, with the style whose button was tapped.
     */
    public interface MosaicListener {
        void onMosaicSelected(MosaicLayer.MosaicType mosaicType);
    }
}
