/*
 * Handles text colour selection: a palette picker plus an opacity slider, which stays hidden. Each
 * picker change goes through applyColor. It parses the colour into an NvsColor forced to full
 * opacity, saves its red, green and blue in fields, resets the slider to 100 and reports to the
 * listener. Clearing uses the value 1 as a signal and reports alpha 0. Slider moves report the
 * saved red, green and blue with alpha = progress / 100. The saved channels link the two
 * callbacks, so a slider move before any pick reports 0, 0, 0. Every report also passes the
 * picker's current item list.
 */
package com.aldatro.video.ui.edit.handler.style;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ColorBean;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.widget.color.CustomColorPickerView;
import com.meicam.sdk.NvsColor;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.List;

/**
 * 文字色彩面板：
 * <p>
 * 负责管理字体颜色的选择交互逻辑，包括颜色板、透明度调节、以及实时预览的回调分发。
 * 支持自定义颜色选择及透明度调节。
 */
public class TextColorPanel {

    protected JFTBaseActivity activity;
    protected View view;
    private ColorChangeListener listener;
    private CustomColorPickerView colorPicker;
    /**
     * Written by the slider and set to 1 in initViews. applyColor does not reset it.
     */
    private float alpha;
    private float red;
    private float green;
    private float blue;
    private LinearLayout extraLayout;
    private IndicatorSeekBar alphaSeekBar;
    private List<ColorBean> colorList;

    public TextColorPanel(JFTBaseActivity activity, View view, List<ColorBean> colorList,
                          ColorChangeListener listener) {
        this.activity = activity;
        this.view = view;
        this.colorList = colorList;
        this.listener = listener;
    }

    private void applyColor(int color) {
        try {
            String hexColor = "#00000000";
            // The value 1 is the clear signal sent by onClear. Every other int is treated as a
            // real colour.
            if (color != 1) {
                int alpha = Color.alpha(color);
                // Puts FF straight after the '#', so the string parsed below starts with a full
                // alpha byte.
                hexColor = ColorUtils2.toHexColor(color).replace("#", "#FF");
                extraLayout.setVisibility(View.GONE);
            } else {
                extraLayout.setVisibility(View.GONE);
            }
            NvsColor nvsColor = KeyframeEditor.parseColor(hexColor);
            if (color == 1) {
                // The clear case parses the all-zero string, and alpha is also forced to 0 here.
                nvsColor.a = 0f; // 清除颜色时设为完全透明
                red = nvsColor.r;
                green = nvsColor.g;
                blue = nvsColor.b;
            } else {
                red = nvsColor.r;
                green = nvsColor.g;
                blue = nvsColor.b;
            }
            // Moves the slider back to full opacity. The alpha reported just below comes from the
            // parsed colour, not from the alpha field.
            alphaSeekBar.setProgress(100);
            if (listener != null) {
                listener.onColorChanged(red, green, blue, nvsColor.a, colorPicker.getItemList());
            }
        } catch (Exception e) {
            // Errors are logged and swallowed. If an error happens before the callback, the
            // listener is not called.
            LogUtils.error("FontColorSet", e.getMessage());
        }
    }

    /**
     * 初始化颜色面板控件，设置透明度滑动监听器和颜色选择回调。
     */
    public void initViews() {
        colorPicker = view.findViewById(R.id.pick_custom_color_view);
        if (colorList != null) {
            colorPicker.setItemList(colorList);
        }
        alphaSeekBar = view.findViewById(R.id.seek_bar);
        extraLayout = view.findViewById(R.id.extra_layout);
        // Kept hidden from the start, and both branches of applyColor hide it again.
        extraLayout.setVisibility(View.GONE);
        TextView extraTextView = view.findViewById(R.id.extra_text_view);
        alpha = 1;
        extraTextView.setText("透明度");
        alphaSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                try {
                    // Progress from 0 to 100 becomes a value from 0 to 1. 50 gives 0.5, and 0 is
                    // raised to 0.01, so the slider never makes the text fully transparent.
                    alpha = seekParams.progressFloat / 100f;
                    if (alpha <= 0.01) {
                        alpha = 0.01f;
                    }
                    if (listener != null) {
                        listener.onColorChanged(red, green, blue, alpha, colorPicker.getItemList());
                    }
                } catch (Exception e) {
                    LogUtils.error("FontColorSet", e.getMessage());
                }
            }
        });
        colorPicker.setIColorChangedCallbackListener(new CustomColorPickerView.ColorChangedCallback() {
            @Override
            public void onColorChanged(int color) {
                applyColor(color);
            }

            @Override
            public void onClear() {
                // Sends the clear signal that applyColor checks for.
                applyColor(1);
            }
        });
    }

    /**
     * 文字颜色变更监听器。
     */
    public interface ColorChangeListener {
        /**
         * 颜色实时变更回调。
         *
         * @param red       红色分量
         * @param green     绿色分量
         * @param blue      蓝色分量
         * @param alpha     透明度
         * @param colorList 自定义颜色列表
         */
        void onColorChanged(float red, float green, float blue, float alpha, List<ColorBean> colorList);
    }
}
