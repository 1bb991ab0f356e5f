/*
 * Binds two seek bars to the fade-in and fade-out durations of one attached music track. While a
 * bar is dragged, only the value on the music object changes. On release, the editor receives the
 * updated music, and after 500 ms the span the fade covers is played: the start of the track for
 * fade-in, the end for fade-out. Both bars share a maximum of the smaller of 10 and the trimmed
 * track duration. bindMusic calls showEditMenu before it looks up the bars in contentView.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MainThreadHelper;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class MusicFadeHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    @Override
    protected int getLayoutRes() {
        return R.layout.cl_music_fade_view;
    }

    private IndicatorSeekBar fadeInSeekBar;
    private IndicatorSeekBar fadeOutSeekBar;
    private MediaAssetsComposition.AttachedMusic attachedMusic;

    public MusicFadeHandler(EditState editContext, RelativeLayout container, TimelineHandler<T> hostView) {
        super(editContext, container, hostView);
    }

    public void bindMusic(SelectedAsset asset, MediaAssetsComposition.AttachedMusic attachedMusic) {
        super.showEditMenu(asset);
        try {
            this.attachedMusic = attachedMusic;
            fadeInSeekBar = contentView.findViewById(R.id.fade_in_seekbar);
            fadeOutSeekBar = contentView.findViewById(R.id.fade_out_seekbar);
            fadeInSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                // Reads the music time range when it runs, which is 500 ms after release, not at
                // release time.
                private void applyFadeIn() {
                    TimeRange originRange = getEditor().getMusicTimeRange(attachedMusic);
                    // The fade duration is multiplied by 1,000,000 to match the range bounds: a
                    // start of 3,000,000 and a fade of 2.5 play 3,000,000 to 5,500,000.
                    getEditor().playRange(originRange.getStartTimeL(), originRange.getStartTimeL() + (long) (attachedMusic.fadeInDuration*1000000));
                }

                @Override
                public void onSeeking(SeekParams seekParams) {
                    if (null != attachedMusic) {
                        // Only the model field changes while dragging; the editor is not told
                        // until the finger lifts.
                        attachedMusic.fadeInDuration = seekParams.progressFloat;
                    }
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    if (null != attachedMusic) {
                        getEditor().updateAttachedMusic(attachedMusic);
                        // The delay lets the editor apply the update before the preview plays.
                        MainThreadHelper.getInstance().runOnMainDelayed(this::applyFadeIn, 500);
                    }
                }

            });
            fadeOutSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                private void applyFadeOut(TimeRange originRange) {
                    // Plays backwards from the end by the fade length: an end of 20,000,000 and a
                    // fade of 3.0 start at 17,000,000.
                    long startTimeUs = originRange.getEndTimeL() - (long) (attachedMusic.fadeOutDuration * 1000000);
                    getEditor().playRange(startTimeUs, originRange.getEndTimeL());
                }

                @Override
                public void onSeeking(SeekParams seekParams) {
                    if (null != attachedMusic) {
                        attachedMusic.fadeOutDuration = seekParams.progressFloat;
                    }
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    if (null != attachedMusic) {
                        getEditor().updateAttachedMusic(attachedMusic);
                        // Unlike fade-in, the range here is captured at release, before the delay.
                        TimeRange originRange = getEditor().getMusicTimeRange(attachedMusic);
                        MainThreadHelper.getInstance().runOnMainDelayed(() -> applyFadeOut(originRange), 500);
                    }
                }

            });
            // With null music the listeners are still attached, but the bars keep their layout
            // defaults and each listener does nothing.
            if (null != attachedMusic) {
                float musicDuration = (float)attachedMusic.musicTrimRange.duration;
                // A trimmed duration of 6 gives a maximum of 6, and one of 30 gives 10, so a fade
                // can never exceed the track or 10.
                float maxDuration = Math.min(10f, musicDuration);
                fadeInSeekBar.setMax(maxDuration);
                fadeInSeekBar.setProgress(attachedMusic.fadeInDuration);
                fadeOutSeekBar.setMax(maxDuration);
                fadeOutSeekBar.setProgress(attachedMusic.fadeOutDuration);
            }
        } catch (Exception e) {
            // Any failure, such as a missing view, is logged, and the bars bound so far stay as
            // they are.
            LogUtils.exception(logTag, e);
        }
    }

}
