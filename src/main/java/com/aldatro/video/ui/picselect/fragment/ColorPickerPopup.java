/*
 * A popup that shows a color picker over a transparent mask, without dimming the background. It
 * reports each picked color to the registered listener as a hex string that starts with an opaque
 * alpha.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.aldatro.video.R;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.widget.color.CustomColorPickerView;
import com.aldatro.video.widget.popwindow.BasePopWindow;

public class ColorPickerPopup extends BasePopWindow {
    private ColorChangeListener colorChangeListener;
    private ImageView closeButton;
    private CustomColorPickerView colorPickerView;
    public ColorPickerPopup(Context context) {
        super(context);
    }
    @Override
    protected int getContentLayoutRes() {
        return R.layout.popup_color_picker;
    }
    @Override
    protected void findViews(View contentView) {
        // The mask is fully transparent, and shouldDimBackground returns false, so the screen
        // behind the popup stays fully visible.
        setMaskColor(Color.parseColor("#00000000"));
        closeButton = (ImageView) contentView.findViewById(R.id.image_view_close);
        colorPickerView = (CustomColorPickerView) contentView.findViewById(R.id.picker);
        colorPickerView.setTakeMode(true);
        colorPickerView.hideHintImage();
    }
    @Override
    protected void initContent() {
    }
    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        colorPickerView.setIColorChangedCallbackListener(new CustomColorPickerView.ColorChangedCallback() {
            @Override
            public void onColorChanged(int selectedColor) {
                applyColor(selectedColor);
            }
            // onClear is ignored, so clearing the picker sends nothing to the listener.
            @Override
            public void onClear() {
            }
        });
    }
    /**
     * Example: if toHexColor gives "#1A2B3C", the listener receives "#FF1A2B3C". The replace call
     * acts on every '#' in the string. When no listener is set, the color is dropped.
     */
    private void applyColor(int selectedColor) {
        // prefix the hex value with a fully opaque alpha channel
        String hexColor = ColorUtils2.toHexColor(selectedColor).replace("#", "#FF");
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged(hexColor);
        }
    }
    @Override
    public boolean shouldDimBackground() {
        return false;
    }
    /**
     * Only one listener is kept. A later call replaces the earlier one, and passing null turns
     * reporting off.
     */
    public void setColorChangeListener(ColorChangeListener listener) {
        this.colorChangeListener = listener;
    }
    public interface ColorChangeListener {
        void onColorChanged(String hexColor);
    }
}
