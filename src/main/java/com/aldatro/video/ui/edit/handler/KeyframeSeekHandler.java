/*
 * Drives a seek bar panel that edits a value of the selected asset and follows the playhead. The
 * constructor subscribes to the edit state's current time. On each tick the bar moves to the
 * intensity that KeyframeEditor interpolates from the asset's keyframes at that frame, also given
 * the last stored progress. setupSeekBar must run first to bind the bar and its listener; until
 * then ticks change nothing. User drags store the new value and pass it to the edit target.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class KeyframeSeekHandler<T extends KeyframeSeekHandler.ValueChangeListener> extends BaseEditHandler<T> {

    private IndicatorSeekBar seekBar;
    private float progress;

    public KeyframeSeekHandler(EditState operationState, RelativeLayout parentLayout, TimelineHandler<T> observer) {
        super(operationState, parentLayout, observer);
        disposables.add(operationState.subscribeCurrentTime(this::updateProgress));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_menu_image_seekbar;
    }

    private void updateProgress(Long frame) throws Throwable {
        MediaAsset mediaAsset = getSelectedMediaAsset();
        if(mediaAsset == null)return;
        // seekBar stays null until setupSeekBar runs, and a tick with no selected asset is
        // ignored.
        if(seekBar != null)seekBar.setProgress(KeyframeEditor.interpolateIntensity(mediaAsset.keyframes,frame,progress));
    }

    @SuppressLint("SetTextI18n")
    public void setupSeekBar(SelectedAsset selectedAsset, float progress) {
        super.showEditMenu(selectedAsset);

        this.progress = progress;
        seekBar = contentView.findViewById(R.id.seekBar);
        seekBar.setProgress(progress);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Ignores changes made by code, such as those from updateProgress, so only user
                // drags reach the edit target.
                if(!seekParams.fromUser)return;
                KeyframeSeekHandler.this.progress = seekParams.progressFloat;
                if(editTarget != null)((ValueChangeListener) editTarget).onValueChanged(seekParams.progressFloat);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Records the edit once when a drag starts, before any value change is forwarded.
                recordEdit("大小设置");
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }

    public interface ValueChangeListener extends TimelineHost {
        void onValueChanged(float progress);
    }
}
