/*
 * Drives a colour picker and an opacity seek bar, and reports the combined red, green, blue and
 * alpha to the edit target through ColorListener.onColorChanged. applyColor stores the colour
 * channels in fields, so later seek-bar moves can send them again with only alpha changed. Picking
 * a colour sends it fully opaque and resets the bar to 100. Clearing sends a fixed alpha of 0.1
 * and hides the opacity row.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.widget.color.CustomColorPickerView;
import com.meicam.sdk.NvsColor;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

public class FontColorHandler<T extends FontColorHandler.ColorListener> extends BaseEditHandler<T> {

    /**
     * 自定义的回调接口
     */
    public interface ColorListener extends TimelineHost {
        /**
         * Channels are floats taken from an NvsColor; alpha comes from the seek bar in the range
         * 0.01 to 1, or from applyColor.
         */
        void onColorChanged(float red, float green, float blue, float alpha);
    }

    private IndicatorSeekBar alphaSeekBar;
    private LinearLayout alphaLayout;
    /**
     * These start at zero, so dragging the opacity bar before any colour is chosen sends zero
     * channels.
     */
    private float red = 0.0f;
    private float green = 0.0f;
    private float blue = 0.0f;
    private float alpha;

    public FontColorHandler(EditState editState, RelativeLayout container, TimelineHandler<T> callback) {
        super(editState, container, callback);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.font_color_set_layout;
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        CustomColorPickerView colorPickerView = (CustomColorPickerView) contentView.findViewById(R.id.color_picker_view);
        alphaSeekBar = (IndicatorSeekBar) contentView.findViewById(R.id.alpha_seek_bar);
        alphaLayout = (LinearLayout) contentView.findViewById(R.id.alpha_color_layout);
        // 初始化透明度
        TextView alphaTextView = contentView.findViewById(R.id.font_seek_bar_label);
        // Opacity is reset to fully opaque each time the menu opens.
        alpha = 1.0f;
        alphaTextView.setText("透明度");

        // 设置拖动条的监听器
        alphaSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                super.onStartTrackingTouch(seekBar);
                // Taken once per drag, when the touch starts, so a whole drag undoes as one step.
                recordEdit("颜色透明度");//恢复前的最后一次记录的操作
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                try {
                    // Maps the bar's 0–100 progress to 0–1 with a floor of 0.01: progress 0 gives
                    // 0.01, and 50 gives 0.5.
                    alpha = seekParams.progressFloat / 100.0f;
                    if (alpha <= 0.01) {
                        alpha = 0.01f;
                    }
                    if(editTarget != null) {
                        ((ColorListener) editTarget).onColorChanged(red, green, blue, alpha);
                    }
                } catch (Exception e) {
                    LogUtils.error("FontColorSet", e.getMessage());
                }
            }
        });
        // 设置颜色改变监听器
        colorPickerView.setIColorChangedCallbackListener(new CustomColorPickerView.ColorChangedCallback() {
            @Override
            public void onColorChanged(int color) {
                applyColor(color);
            }

            @Override
            public void onClear() {
                // The value 1 is the marker that applyColor treats as a cleared colour.
                applyColor(1);
            }
        });
    }

    private void applyColor(int color) {
        try {
            String alphacolor = "#FF000000";
            // For any colour other than the clear marker, "FF" is inserted after the hash of its
            // hex string, so the colour is parsed and sent fully opaque.
            if (color != 1) {
                Color.alpha(color);
                alphacolor = ColorUtils2.toHexColor(color).replace("#", "#FF");
                alphaLayout.setVisibility(View.VISIBLE);
            } else {
                alphaLayout.setVisibility(View.INVISIBLE);
            }
            // 获取 ARGB 格式的颜色对象
            NvsColor ncolor = KeyframeEditor.parseColor(alphacolor);
            // 清除颜色时将透明度设为 0.1
            if (color == 1) {
                ncolor.a = 0.1f;
                red = ncolor.r;
                green = ncolor.g;
                blue = ncolor.b;
            } else {
                // 在颜色变换的时候存更新颜色通道，在拖动透明度的时候分别获取传入
                red = ncolor.r;
                green = ncolor.g;
                blue = ncolor.b;
            }
            // 同步一下进度值
            alphaSeekBar.setProgress(100);
            // 回传 ARGB 颜色
            if(editTarget != null) {
                ((ColorListener) editTarget).onColorChanged(red, green, blue, ncolor.a);
            }
        } catch (Exception e) {
            LogUtils.error("FontColorSet", e.getMessage());
        }
    }

}
