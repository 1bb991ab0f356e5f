/*
 * Shows a popup with three audio format buttons and a cancel button. Each format button dismisses
 * the popup and then hands a lowercase extension string ("mp3", "m4a" or "wav") to the listener
 * given at construction. findViews must run before bindListeners, because bindListeners attaches
 * handlers to the buttons that findViews stores. Cancel only dismisses, so the listener hears
 * nothing.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class AudioFormatPopup extends BasePopWindow {
    /**
     * Set once by the constructor and called by the three format handlers without a null check.
     */
    private AudioFormatListener listener;
    
    private Button mp3Button;
    private Button m4aButton;
    private Button cancelButton;
    private Button wavButton;

    @Override
    public boolean shouldDimBackground() {
        return false;
    }
    
    @Override
    protected int getContentLayoutRes() {
        return R.layout.pop_audio_format_layout;
    }
    
    @Override
    protected void findViews(View contentView) {
        mp3Button = contentView.findViewById(R.id.mp3Button);
        m4aButton = contentView.findViewById(R.id.m4aButton);
        cancelButton = contentView.findViewById(R.id.cancelButton);
        wavButton = contentView.findViewById(R.id.wavButton);
    }
    
    @Override
    protected void initContent() {
    }
    
    @Override
    protected void bindListeners() {
        mp3Button.setOnClickListener(this::onMp3Click);
        m4aButton.setOnClickListener(this::onM4aClick);
        wavButton.setOnClickListener(this::onWavClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    public AudioFormatPopup(Context context, AudioFormatListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Receives the chosen extension as a plain string after the popup has already been dismissed.
     */
    public interface AudioFormatListener {
        void onFormatSelected(String format);
    }

    private void onMp3Click(View view) {
        dismiss();
        listener.onFormatSelected("mp3");
    }

    private void onM4aClick(View view) {
        dismiss();
        listener.onFormatSelected("m4a");
    }

    private void onWavClick(View view) {
        dismiss();
        listener.onFormatSelected("wav");
    }

    private void onCancelClick(View view) {
        dismiss();
    }
}
