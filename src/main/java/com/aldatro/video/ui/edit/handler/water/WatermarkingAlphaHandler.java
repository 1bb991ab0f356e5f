/*
 * Shows the watermark transparency slider and writes each slider move straight into the current
 * watermark. On opening, the stored alpha in the 0 to 1 range is read from the watermark and
 * mapped onto the 0 to 100 slider. Each seek step divides back by 100, stores it and calls
 * finishEdit. Touching the slider first records an edit labelled 透明度.
 */
package com.aldatro.video.ui.edit.handler.water;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.WatermarkingEntity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * 描述说明：水印透明度编辑
 */
public class WatermarkingAlphaHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    /**
     * Used as the starting slider value when no watermark is selected; otherwise it is overwritten
     * with the watermark's alpha on each open.
     */
    private float alpha = 0.5f;

    public WatermarkingAlphaHandler(EditState editState, RelativeLayout container, TimelineHandler<T> editHandler) {
        super(editState, container, editHandler);
    }

    @Override
    public void showEditMenu(SelectedAsset itemConfig) {
        super.showEditMenu(itemConfig);
        if(getWatermark() != null){
            alpha = getWatermark().getAlpha();
        }
        IndicatorSeekBar sbScale = contentView.findViewById(R.id.isbAlpha);
        // Example: an alpha of 0.35 puts the slider at 35.
        sbScale.setProgress(alpha * 100);
        sbScale.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                WatermarkingEntity watermark = getWatermark();
                if(watermark != null){
                    watermark.setAlpha(seekParams.progressFloat / 100.f);
                    finishEdit();
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Runs when the touch starts, before any onSeeking change of the same drag is
                // written.
                recordEdit("透明度");
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.v_water_alpha_layout;
    }

}
