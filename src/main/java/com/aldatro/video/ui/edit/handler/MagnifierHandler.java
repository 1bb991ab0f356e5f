/*
 * Edits the magnifier settings held in the composition's effects through two sliders and a color
 * picker, and reports every change to the edit target as a MagnifierListener. showEditMenu caches
 * the effects and binds the views. setupControls then wires each control to one shared Magnifier
 * object, so edits land in that object directly. Slider progress maps to fractions: 40 becomes
 * 0.4, and stored fractions are shown times 100.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.widget.color.CustomColorPickerView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

public class MagnifierHandler<T extends MagnifierHandler.MagnifierListener> extends BaseEditHandler<T> {

    private CustomColorPickerView colorPicker;
    private LinearLayout blurControls;
    private IndicatorSeekBar intensitySeekBar;
    private IndicatorSeekBar blurSeekBar;

    public MagnifierHandler(EditState editState, RelativeLayout parent, TimelineHandler<T> container) {
        super(editState, parent, container);
    }

    public interface MagnifierListener extends TimelineHost {
        void onMagnifierChanged(VideoEffects.Magnifier magnifier);
    }

    /**
     * Cached by showEditMenu before any view check; setupControls reads it.
     */
    private VideoEffects effects;
    @Override
    protected int getLayoutRes() {
        return R.layout.layout_edit_menu_magnifier;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        effects = getEffects2();
        if (contentView == null) {
            return;
        }
        // Without effects there is nothing to edit, so the controls stay unbound.
        if (getEffects2() == null) {
            return;
        }

        intensitySeekBar = contentView.findViewById(R.id.seekbar_intensity);
        blurSeekBar = contentView.findViewById(R.id.seekbar_blur);
        blurControls = contentView.findViewById(R.id.controls_blur);
        colorPicker = contentView.findViewById(R.id.color_wheel);

        setupControls();
    }

    private void setupControls() {
        // Without a magnifier object no listeners are attached.
        VideoEffects.Magnifier magnifier = effects.magnifier;
        if (magnifier == null) {
            return;
        }
        intensitySeekBar.setProgress(magnifier.intensity * 100);
        intensitySeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                magnifier.intensity = seekParams.progress / (float) 100;

                // Passes the whole magnifier, so the listener sees intensity, blur and color
                // together.
                if (editTarget != null) {
                    ((MagnifierListener) editTarget).onMagnifierChanged(effects.magnifier);
                }
            }
        });

        // Blur applies only to types other than the plain magnifier, so for that type its controls
        // are hidden and their listener is never attached.
        if (effects.type == VideoEffects.EffectsType.magnifier) {
            blurControls.setVisibility(View.GONE);
        } else {
            blurControls.setVisibility(View.VISIBLE);
            blurSeekBar.setProgress(magnifier.blur * 100);
            blurSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    magnifier.blur = seekParams.progress / (float) 100;
                    if (editTarget != null) {
                        ((MagnifierListener) editTarget).onMagnifierChanged(effects.magnifier);
                    }
                }
            });
        }

        colorPicker.setIColorChangedCallbackListener(new CustomColorPickerView.ColorChangedCallback() {
            @Override
            public void onColorChanged(int color) {
                // Stores the picked color as a hex string made by ColorUtils2.
                magnifier.color = ColorUtils2.toHexColor(color);
                if (editTarget != null) {
                    ((MagnifierListener) editTarget).onMagnifierChanged(effects.magnifier);
                }
            }

            @Override
            public void onClear() {
                // Clearing resets the color to a fixed string and notifies the listener like any
                // other change.
                magnifier.color = "#00000000";
                if (editTarget != null) {
                    ((MagnifierListener) editTarget).onMagnifierChanged(effects.magnifier);
                }
            }
        });
    }

}
