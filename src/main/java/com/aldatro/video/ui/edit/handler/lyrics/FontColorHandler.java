/*
 * Lets the user pick a font color for the lyric animation from a color picker. showEditMenu builds
 * the panel, moves and hides the alpha row, captures the attached MusicText once and wires the
 * picker. Both color changes and the clear action go through applyFontColor. That method stores
 * the color as a hex string in animColor and asks the editor to refresh the timeline.
 */
package com.aldatro.video.ui.edit.handler.lyrics;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MusicText;
import com.aldatro.video.utils.ColorUtils2;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.widget.color.CustomColorPickerView;
import com.warkiz.widget.IndicatorSeekBar;

public class FontColorHandler extends BaseEditHandler<TimelineHost> {
    /**
     * Captured in showEditMenu. It stays null when no music is attached, and then picker events
     * change nothing.
     */
    private MusicText musicText;
    private IndicatorSeekBar alphaSeekBar;
    private int alpha;
    private LinearLayout alphaContainer;
    private TextView alphaLabel;

    public FontColorHandler(EditState editState, RelativeLayout container, com.aldatro.video.ui.edit.handler.callback.TimelineHandler<TimelineHost> context) {
        super(editState, container, context);
        // This panel opens without the base class loading animation.
        showLoadingAnimation = false;
    }

    // A color value of 1 stands for the picker's clear action and resets to white.
    private void applyFontColor(int color) {
        try {
            if (musicText == null) return;

            // The alpha row is hidden on every color change as well as on opening.
            alphaContainer.setVisibility(View.INVISIBLE);

            String hex = (color == 1) ? "#FFFFFF" : ColorUtils2.toHexColor(color);

            musicText.animColor = hex;
            getEditor().refreshTimeline();
        } catch (Exception e) {
            LogUtils.error("FontColorSet", e.getMessage());
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_font_color;
    }

    @Override
    public void showEditMenu(SelectedAsset s) {
        super.showEditMenu(s);
        CustomColorPickerView colorPicker = contentView.findViewById(R.id.colorPicker);
        alphaSeekBar = contentView.findViewById(R.id.seekBarAlpha);
        alphaContainer = contentView.findViewById(R.id.layout_alpha);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) alphaContainer.getLayoutParams();
        // Puts the alpha row 50 dp above the container's bottom, converted to pixels for the
        // screen density.
        lp.bottomMargin = DensityUtils.toPx(getActivity2(), 50.0F);
        alphaContainer.setLayoutParams(lp);
        alphaLabel = contentView.findViewById(R.id.tv_alpha_label);
        alpha = 255;
        colorPicker.loadColors(false);
        alphaLabel.setText("透明度");
        alphaContainer.setVisibility(View.INVISIBLE);
        if (getAttachedMusic2() != null) {
            // Read once here, so later changes to the attached music's MusicText object are not
            // seen until the menu opens again.
            musicText = getAttachedMusic2().musicText;
        }
        colorPicker.setIColorChangedCallbackListener(new CustomColorPickerView.ColorChangedCallback() {
            @Override
            public void onColorChanged(int color) {
                applyFontColor(color);
            }

            @Override
            public void onClear() {
                applyFontColor(1);
            }
        });
    }
}
