/*
 * Drives a ruler panel that sets the playback speed and voice-change flag of one attached music
 * track, or of every attached track at once. bindMusic wires the panel to a track, places the
 * ruler at that track's speed through speedToRuler, and registers the ruler, button and dismiss
 * listeners. When a drag ends or either toggle button is pressed, commitSpeedChange reads the
 * speed back with rulerToSpeed, rescales trim durations, pushes each changed track to the editor
 * and posts a ResetCompositionEvent. The two conversions are paired, so a speed placed by one is
 * read back by the other, as with 3.5x and position 125.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.RulerView;

import java.util.List;
import java.util.Locale;

/**
 * Edit-panel speed ruler for an attached music track, applied to one track or to all.
 * 音乐变速面板：变速 + 变声。
 */
public class MusicSpeedHandler<T extends MusicSpeedHandler.PlaybackControl> extends BaseEditHandler<T> {

    /**
     * Host contract that the ruler-change listener casts editTarget to, so that the preview can be
     * paused while the ruler is dragged in the locked state.
     */
    public interface PlaybackControl extends TimelineHost {
        void pause();
    }

    private RulerView rulerView;
    private MediaAssetsComposition.AttachedMusic attachedMusic;
    /**
     * Speed of the bound track, captured in bindMusic; the dismiss callback's close() moves the
     * ruler back to this value.
     */
    private float speed = 1.0f;
    private ImageView applyAllButton;
    private ImageView changeVoiceButton;
    /**
     * Scope flag for edits. bindMusic does not reset it, so the choice carries over from one bound
     * track to the next while this handler lives.
     */
    private boolean applyAll;
    /**
     * Voice-change flag written into each updated track; bindMusic loads it from the bound track.
     */
    private boolean changeVoice;

    public MusicSpeedHandler(EditState state, RelativeLayout container, TimelineHandler<T> callback) {
        super(state, container, callback);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_music_speed_edit;
    }

    /**
     * Applies the ruler's speed, then posts the composition in a ResetCompositionEvent so that
     * listeners rebuild from the updated tracks.
     */
    private void commitSpeedChange() {
        applySpeed();
        getEventBus().post(new ResetCompositionEvent(getComposition2()));
    }

    private void applySpeed() {
        // Records the edit under its label before any track field changes.
        recordEdit("音频变速");
        if (editState.isLockedState()) {
            PauseEvent pauseEvent = new PauseEvent();
            getEventBus().post(pauseEvent);
        }
        // Reads the speed from the ruler's current position, not from the speed field, so the
        // latest drag is what gets applied.
        float speedValue = rulerToSpeed(rulerView.currentScale);
        if (applyAll) {
            List<MediaAssetsComposition.AttachedMusic> attachedMusics = getComposition2().getAttachedMusic();
            for (MediaAssetsComposition.AttachedMusic item : attachedMusics) {
                float originSpeed = item.getSpeed().floatValue();
                TimeRange trimRange = item.musicTrimRange;
                // The trim duration is scaled by old speed over new speed, so the same source
                // audio stays covered: 10000 at 1.0x becomes 5000 at 2.0x. The fields of every
                // track are updated first, and the editor is told about each track afterwards.
                trimRange.setDuration((long) (trimRange.getDurationL() * originSpeed / speedValue));
                item.speed = (double) speedValue;
                item.isChangVoice = changeVoice;
            }
            for (MediaAssetsComposition.AttachedMusic music : attachedMusics) {
                getEditor().updateAttachedMusic(music);
            }
        } else {
            // In single scope with no bound track, no track changes here, although
            // commitSpeedChange still posts its reset event.
            if (attachedMusic != null) {
                float originSpeed = attachedMusic.getSpeed().floatValue();
                TimeRange trimRange = attachedMusic.musicTrimRange;
                trimRange.setDuration((long) (trimRange.getDurationL() * originSpeed / speedValue));
                attachedMusic.speed = (double) speedValue;
                attachedMusic.isChangVoice = changeVoice;
                getEditor().updateAttachedMusic(attachedMusic);
            }
        }
    }

    // Ruler positions below 100 map to 0.01x steps; from 100 on, each 10 positions add 1x and each position 0.1x
    private float rulerToSpeed(float rulerValue) {
        float factor;
        float tens;
        float ones;
        // Worked values: 55 gives 0.5 + 5 × 0.01 = 0.55x, 125 gives (12 − 10 + 1) + 5 × 0.1 =
        // 3.5x, and 100 gives exactly 1.0x.
        if (rulerValue < 100) {
            tens = ((int) rulerValue / 10) * 0.1f;
            ones = (int) rulerValue % 10;
            factor = 0.01f;
        } else {
            tens = ((int) rulerValue / 10 - 10) + 1;
            ones = (int) rulerValue % 100 % 10;
            factor = 0.1f;
        }
        return tens + ones * factor;
    }

    /**
     * Flips the scope and re-applies the current ruler speed under the new scope, then posts
     * StartEvent to resume playback.
     */
    private void onApplyAllClicked(View view) {
        applyAll = !applyAll;
        applyAllButton.setSelected(applyAll);
        commitSpeedChange();
        getEventBus().post(new StartEvent());
    }

    /**
     * Same sequence as the scope toggle, but it flips the voice-change flag that is written into
     * the updated tracks.
     */
    private void onChangeVoiceClicked(View view) {
        changeVoice = !changeVoice;
        changeVoiceButton.setSelected(changeVoice);
        commitSpeedChange();
        getEventBus().post(new StartEvent());
    }

    @Override
    public void handleEvent(BaseEvent baseEvent) {
        super.handleEvent(baseEvent);
        // If the selection is one of the composition's main assets, resetView is called and
        // nothing else happens; otherwise the ruler is resynced to the bound track's current
        // speed.
        if (baseEvent instanceof SelectedAsset) {
            MediaAsset mediaAsset = ((SelectedAsset) baseEvent).selectedMediaAsset;
            if (getSelectedMediaAsset() != null && getComposition2().getAssets().contains(getSelectedMediaAsset())) {
                resetView();
                return;
            }
            if (mediaAsset != null && rulerView != null && attachedMusic != null) {
                float firstScale = speedToRuler(attachedMusic.speed.floatValue());
                rulerView.setFirstScale(firstScale);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindMusic(SelectedAsset asset, MediaAssetsComposition.AttachedMusic music) {
        // showEditMenu runs first; if contentView is still null afterwards, no view lookup or
        // listener is set up.
        super.showEditMenu(asset);
        attachedMusic = music;
        // A null track is still stored, so later commits in single scope change nothing.
        if (music == null) {
            return;
        }
        if (contentView == null) {
            return;
        }
        speed = music.getSpeed().floatValue();
        changeVoice = music.isChangVoice;
        rulerView = contentView.findViewById(R.id.speed_ruler);
        applyAllButton = contentView.findViewById(R.id.music_speed_apply_all_id);
        changeVoiceButton = contentView.findViewById(R.id.music_speed_voice_id);
        applyAllButton.setSelected(applyAll);
        changeVoiceButton.setSelected(changeVoice);
        float firstScale = speedToRuler(music.speed.floatValue());
        rulerView.setFirstScale(firstScale);
        applyAllButton.setOnClickListener(v -> onApplyAllClicked(v));
        changeVoiceButton.setOnClickListener(v -> onChangeVoiceClicked(v));

        setDismissListener(new BaseEditHandler.PanelCallback() {
            @Override
            public void onApply() {
                if (editCallback != null) {
                    editCallback.refresh();
                }
            }

            @Override
            public void close() {
                // Only the ruler position goes back to the bind-time speed; no speed is applied to
                // the track here.
                float defaultPos = speedToRuler(speed);
                rulerView.setFirstScale(defaultPos);
                if (editCallback != null) {
                    editCallback.refresh();
                }
            }
        });

        rulerView.setDisplayHandler(new RulerView.RulerFormatter() {
            @Override
            public String format(float value) {
                float speedValue = rulerToSpeed(value);
                // Positions under 100 show decimals, for example 50 reads "0.5x" coarse and
                // "0.50x" fine; from 100 on, 125 reads "3.5x" in the fine form.
                if (value < 100.0f) {
                    return String.format(Locale.getDefault(), "%.1fx", speedValue);
                }
                return String.format(Locale.getDefault(), "%.0fx", speedValue);
            }

            @Override
            public String formatFine(float value) {
                float speedValue = rulerToSpeed(value);
                if (value < 100.0f) {
                    return String.format(Locale.getDefault(), "%.2fx", speedValue);
                }
                return String.format(Locale.getDefault(), "%.1fx", speedValue);
            }
        });

        rulerView.setOnChooseResultListener(new RulerView.RulerChooseListener() {
            @Override
            public void onChooseStart() {
                if (editState.isLockedState()) {
                    getEventBus().post(new PauseEvent());
                }
            }

            @Override
            public void onChooseEnd(float value) {
                // The commit runs first, so the start and the already rescaled trim duration read
                // below describe the new speed; after 250 ms that span is played.
                commitSpeedChange();
                final long start = music.startTime.longValue();
                final long duration = music.musicTrimRange.getDurationL();
                Runnable action = () -> applyRangeDelayed(start, duration);
                MainThreadHelper.getInstance().runOnMainDelayed(action, 250);
            }

            private void applyRangeDelayed(long start, long duration) {
                getEditor().playRange(start, duration + start);
            }

            @Override
            public void onChooseChanged(float value) {
                // While the ruler is dragged in the locked state, the host is paused directly
                // through PlaybackControl.
                if (editTarget != null && editState.isLockedState()) {
                    ((PlaybackControl) editTarget).pause();
                }
            }
        });
    }

    private float speedToRuler(float speedValue) {
        float result = speedValue * 100.0f;
        // From 1.0x up, whole units become tens and tenths become units: 3.5x → 350 → 100 + 2 × 10
        // + 5 = 125. Below 1.0x the value stays speed × 100, so 0.55x gives 55.
        if (result >= 100) {
            result = (100 + ((((int) result) / 100) - 1) * 10 + ((int) result) % 100 / 10);
        }
        return result;
    }
}
