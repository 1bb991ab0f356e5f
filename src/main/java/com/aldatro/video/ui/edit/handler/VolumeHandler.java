/*
 * Shows a volume slider and a mute toggle, and reports each change to the listener as the slider
 * value plus a mute flag. bindVolume must run before showVolumeView because it is where the views
 * are looked up. A drag records an edit when it starts and reports only when it is released. The
 * mute button reports at once and posts a StartEvent. Applying the panel calls the optional
 * VolumeDismissListener. A selection event with neither a media asset nor attached music resets
 * the view.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.TimeRange;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * 音量编辑处理器
 */
public class VolumeHandler<T extends VolumeHandler.VolumeListener> extends BaseEditHandler<T> {

    public interface VolumeListener extends TimelineHost {
        void onVolumeChanged(int volume, boolean mute);
    }

    private IndicatorSeekBar volumeSeekBar;
    private ImageView muteButton;
    private RelativeLayout volumeLayout;
    /**
     * Set by bindVolume and pushed onto the slider by setupSeekBar.
     */
    private int volumeValue = 100;
    /**
     * Toggled by the mute button and cleared by resetView. It is sent with every volume report.
     */
    private boolean muted = false;

    private VolumeDismissListener volumeDismissListener;

    public VolumeHandler(EditState editState,
                         RelativeLayout container,
                         TimelineHandler<T> timelineHandler) {
        super(editState,container, timelineHandler);
    }

    @Override protected int getLayoutRes() { return R.layout.layout_volume_bar; }

    @Override
    public void resetView() {
        // Cleared before the base reset so the next report starts unmuted.
        muted = false;
        super.resetView();
    }


    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof SelectedAsset) {
            final SelectedAsset eventObject = (SelectedAsset) event;
            // Resets only when the selection has no media asset and no attached music.
            if (eventObject.selectedMediaAsset == null &&
                    eventObject.selectedAttachedMusic == null) {
                resetView();
            }
        }
    }

    /**
     * 显示音量编辑面板
     * @param event 选中的素材事件
     * @param title 标题文本
     * @param volume 当前音量值
     * @param timeRange 时间范围
     */
    public void bindVolume(SelectedAsset event, String title, int volume,
                           TimeRange timeRange) {
        super.showEditMenu(event);

        // This argument, not the asset's own volume, is what the slider ends up showing.
        this.volumeValue = volume;

        // 查找 UI
        volumeSeekBar = contentView.findViewById(R.id.seekBar);
        volumeLayout = contentView.findViewById(R.id.volumeLayout);
        // In this layout the mute toggle uses the applyAll id.
        muteButton = contentView.findViewById(R.id.applyAll);
        if (getSelectedMediaAsset() != null) {
            // setupSeekBar below overwrites this progress with volumeValue.
            volumeSeekBar.setProgress(getSelectedMediaAsset().volume);
        }
        setDismissListener(new PanelCallback() {
            @Override
            public void close() {
            }

            @Override
            public void onApply() {
                if (volumeDismissListener != null) {
                    volumeDismissListener.onDismiss();
                }
            }
        });

        setupSeekBar();
        setupMuteClick();
    }

    public void setVolumeDismissListener(VolumeDismissListener listener) {
        this.volumeDismissListener = listener;
    }

    protected void setupSeekBar() {
        volumeSeekBar.setProgress(volumeValue);
        volumeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override public void onSeeking(SeekParams seekParams) { }
            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // The edit is recorded when touch starts, before any value is reported.
                recordEdit("音量");
            }
            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The value goes out only when the drag ends, together with the current mute
                // state.
                if (editTarget != null) {
                    editTarget.onVolumeChanged(seekBar.getProgress(), muted);
                }
            }
        });
        // The indicator shows the progress followed by a percent sign, for example 80%.
        volumeSeekBar.setIndicatorTextFormat("${PROGRESS}%");
    }

    private void setupMuteClick() {
        muteButton.setOnClickListener(this::onMuteClick);
    }

    private void onMuteClick(View v) {
        muted = !muted;
        muteButton.setSelected(muted);
        // Reports the slider's current value with the new mute state.
        notifyVolumeChanged();
        getEventBus().post(new StartEvent());
    }

    private void notifyVolumeChanged() {
        if (editTarget != null) {
            editTarget.onVolumeChanged(volumeSeekBar.getProgress(), muted);
        }
    }

    public void showVolumeView() {
        // volumeLayout is null until bindVolume has found it.
        this.volumeLayout.setVisibility(View.VISIBLE);
    }

    public interface VolumeDismissListener {
        void onDismiss();
    }
}
