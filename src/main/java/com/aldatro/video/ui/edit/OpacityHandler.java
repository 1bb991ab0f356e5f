/*
 * Runs the opacity slider of the edit menu. When the menu opens, it reads the current alpha from
 * the selected text entity, or else from the selected media asset's video adjustment, and maps it
 * onto a 0–100 seek bar. Each drag step writes the slider value divided by 100 back to that same
 * target, asks the editor to redraw it and calls finishEdit. An edit record is taken once when a
 * touch begins, before any value changes.
 */
package com.aldatro.video.ui.edit;

import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.meicam.sdk.NvsStreamingContext;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * 编辑菜单-不透明度
 * */
public class OpacityHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    /**
     * Alpha on a 0–1 scale, reloaded from the selection each time showEditMenu opens the menu.
     */
    private float alpha = 1f;
    public OpacityHandler(EditState st, RelativeLayout rootView, TimelineHandler<T> host) {
        super(st, rootView, host);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_add_opacity_menu;
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        // A selected text entity takes priority over the media asset, here and in onSeeking.
        if(getSelectedTextEntity() != null){
            alpha = getSelectedTextEntity().getTextAlpha();
        } else {
            alpha = (float) getSelectedMediaAsset().videoAdjust.getOpacity();
        }
        IndicatorSeekBar seekBar = contentView.findViewById(R.id.seekBar_opacity);
        // The seek bar works in percent, so an alpha of 0.35 shows as 35.
        seekBar.setProgress(alpha * 100);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if(getSelectedTextEntity() != null){
                    // The percent is converted back to 0–1, so a progress of 35 becomes 0.35.
                    getSelectedTextEntity().setTextAlpha(seekParams.progressFloat / 100f);
                    getEditor().updateTextEffect(getSelectedTextEntity());
                }else{
                    // Playback is stopped before the media asset's opacity is changed and
                    // refreshed.
                    NvsStreamingContext.getInstance().stop(4);
                    if (getSelectedMediaAsset() != null) {
                        getSelectedMediaAsset().videoAdjust.setOpacity(seekParams.progressFloat / 100f);
                        getEditor().refreshMediaAsset(getSelectedMediaAsset(), false);
                    }
                }
                // Runs after every seek step, for both the text branch and the media branch.
                finishEdit();
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Recorded when a drag starts, so the state saved is the one from before the drag.
                recordEdit("");
            }
        });
    }
}
