/*
 * Speed panel: a ruler picks a playback speed, applied to the selected clip or, with the apply-all
 * toggle on, to every clip, and the timeline is rebuilt around the new durations. Ruler positions
 * map to speeds through rulerToSpeed and back through speedToRuler: 0 to 99 cover 0.00x to 0.99x,
 * and each ten ticks from 100 add 1x. showEditMenu binds the views, keeps the opening speed for
 * cancel, and wires the ruler, toggles and dismiss callbacks. Releasing the ruler or flipping a
 * toggle calls refreshComposition, which applies the speed and refreshes timeline, views and
 * listener.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.RulerView;

import java.util.List;
import java.util.Locale;

public class SpeedHandler<T extends SpeedHandler.Pausable> extends BaseEditHandler<T> {

    private RulerView speedRuler;
    private LinearLayout speedContainer;
    private ImageView applyAllIcon;
    private ImageView changeVoiceIcon;
    /**
     * Kept across openings of the panel: showEditMenu shows it but does not reset it, while
     * changeVoice is reloaded from the asset.
     */
    private boolean applyToAll;
    private boolean changeVoice;
    /**
     * Speed of the selected asset when the panel opened; close() moves the ruler back to it.
     */
    private float originalSpeed = 1.0f;
    private SpeedAppliedListener speedListener;

    public SpeedHandler(EditState operationState, RelativeLayout parentLayout, TimelineHandler<T> observer) {
        super(operationState, parentLayout, observer);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_menu_speed;
    }

    public void setSpeedAppliedListener(SpeedAppliedListener listener) {
        this.speedListener = listener;
    }

    private void refreshComposition() {
        // Speeds go onto the assets first, and the composition is rebound and the editor rebuilt
        // before the layout, seek, thumbnails and reset event, so those all see the new clip
        // lengths.
        applySpeedToAssets();
        getComposition2().rebindAllRelativeAssetTme();
        getEditor().rebuildAll();
        refreshTimelineLayout();
        editCallback.seekTo(getCurrentTime(), false);
        setupThumbnailTouch();
        editCallback.refresh();
        refreshThumbnails();
        getEventBus().post(new ResetCompositionEvent(getComposition2()));
        if (speedListener != null) {
            speedListener.onSpeedApplied();
        }
    }

    private void applySpeedToAssets() {
        recordEdit("速度");
        // Playback is paused before clips change when the edit state is locked.
        if (editState.isLockedState()) {
            getEventBus().post(new PauseEvent());
        }
        float speed = rulerToSpeed(speedRuler.currentScale);
        if (applyToAll) {
            List<MediaAsset> assets = getComposition2().getAssets();
            // Every asset's fields are set before any clip is updated in the editor.
            for (MediaAsset asset : assets) {
                asset.speed = speed;
                asset.isChangVoice = changeVoice;
            }
            for (MediaAsset asset : assets) {
                getEditor().updateClipSpeed(asset);
            }
        } else {
            if (getSelectedMediaAsset() != null) {
                getSelectedMediaAsset().speed = speed;
                getSelectedMediaAsset().isChangVoice = changeVoice;
            }
            getEditor().updateClipSpeed(getSelectedMediaAsset());
        }
    }

    // Below 100 each ruler tick is 0.01x; from 100 on each tick is 0.1x.
    private float rulerToSpeed(float rulerValue) {
        float speed;
        if (rulerValue < 100) {
            // For 57 this gives 5 × 0.1 + 7 × 0.01 = 0.57x.
            speed = (float) ((int) rulerValue / 10 * 0.1 + (int) rulerValue % 10 * 0.01);
        } else {
            int value = (int) rulerValue;
            // For 115 this gives 11 − 10 + 1 = 2 plus 5 × 0.1, so 2.5x; 100 gives exactly 1x and
            // 190 gives 10x.
            speed = value / 10 - 10 + 1 + value % 100 % 10 * 0.1f;
        }
        return speed;
    }

    private void onApplyAllClicked(View v) {
        // The toggle applies at once: on, it writes the ruler speed to all assets; off, it
        // re-applies only to the selected asset and leaves the others' speeds as they are.
        // StartEvent then resumes play.
        applyToAll = !applyToAll;
        applyAllIcon.setSelected(applyToAll);
        refreshComposition();
        getEventBus().post(new StartEvent());
    }

    private void onChangeVoiceClicked(View v) {
        changeVoice = !changeVoice;
        changeVoiceIcon.setSelected(changeVoice);
        refreshComposition();
        getEventBus().post(new StartEvent());
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof SelectedAsset) {
            SelectedAsset selectedAsset = (SelectedAsset) event;
            MediaAsset mediaAsset = selectedAsset.selectedMediaAsset;
            // Acts only once showEditMenu has bound the ruler; a new selection moves the ruler to
            // that asset's speed without applying anything.
            if (mediaAsset != null && speedRuler != null) {
                float rulerValue = speedToRuler(mediaAsset.speed);
                speedRuler.setFirstScale(rulerValue);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // Either early return leaves earlier view fields and listeners as they were.
        if (contentView == null) {
            return;
        }
        if (getSelectedMediaAsset() == null) {
            return;
        }
        originalSpeed = getSelectedMediaAsset().getSpeed();
        changeVoice = getSelectedMediaAsset().isChangVoice;
        speedRuler = contentView.findViewById(R.id.speed_ruler);
        speedContainer = contentView.findViewById(R.id.speed_container);
        applyAllIcon = contentView.findViewById(R.id.last_icon);
        changeVoiceIcon = contentView.findViewById(R.id.change_voice);
        applyAllIcon.setSelected(applyToAll);
        changeVoiceIcon.setSelected(changeVoice);
        if (getSelectedMediaAsset() != null) {
            float rulerValue = speedToRuler(getSelectedMediaAsset().speed);
            speedRuler.setFirstScale(rulerValue);
        }
        applyAllIcon.setOnClickListener(this::onApplyAllClicked);
        changeVoiceIcon.setOnClickListener(this::onChangeVoiceClicked);
        setDismissListener(new PanelCallback() {
            @Override
            public void onApply() {
                if (editCallback != null) {
                    editCallback.refresh();
                }
            }

            @Override
            public void close() {
                // Cancel only moves the ruler back to the opening speed and refreshes; it does not
                // call refreshComposition, so speeds already applied stay on the assets.
                float ruler = speedToRuler(originalSpeed);
                speedRuler.setFirstScale(ruler);
                if (editCallback != null) {
                    editCallback.refresh();
                }
            }
        });
        speedRuler.setDisplayHandler(new RulerView.RulerFormatter() {
            @Override
            public String format(float value) {
                // Coarse labels use one decimal fewer than fine ones: 57 shows as 0.6x and 0.57x,
                // 112 as 2x and 2.2x. The decimal separator follows the default locale.
                float speed = rulerToSpeed(value);
                if (value < 100) {
                    return String.format(Locale.getDefault(), "%.1fx", speed);
                } else {
                    return String.format(Locale.getDefault(), "%.0fx", speed);
                }
            }

            @Override
            public String formatFine(float value) {
                float speed = rulerToSpeed(value);
                if (value < 100) {
                    return String.format(Locale.getDefault(), "%.2fx", speed);
                } else {
                    return String.format(Locale.getDefault(), "%.1fx", speed);
                }
            }
        });
        speedRuler.setOnChooseResultListener(new RulerView.RulerChooseListener() {
            @Override
            public void onChooseStart() {
                if (editState.isLockedState()) {
                    getEventBus().post(new PauseEvent());
                }
            }

            @Override
            public void onChooseEnd(float value) {
                refreshComposition();
                // After applying, plays from the current time to the end of the timeline 250 ms
                // later.
                MainThreadHelper.getInstance().runOnMainDelayed(() -> {
                    getEditor().playRange(getCurrentTime(), getTimeline().getDuration());
                }, 250);
            }

            @Override
            public void onChooseChanged(float progress) {
                // While dragging, only pauses the edit target when the state is locked; the speed
                // itself is applied on release.
                if (editTarget == null) return;
                if (editState.isLockedState()) {
                    ((Pausable) editTarget).pause();
                }
            }
        });
    }

    private float speedToRuler(float speed) {
        // Below 1x the ruler is speed × 100. From 1x the whole part sets tens above 100 and the
        // first decimal the ones: 2.5 → 250 → 10 + 100 + 5 = 115. A second decimal is dropped, so
        // 1.25 → 102, which reads back as 1.2x.
        float ruler = speed * 100;
        if (ruler >= 100) {
            ruler = ((int) ruler / 100 - 1) * 10 + 100 + (int) ruler % 100 / 10;
        }
        return ruler;
    }


    public void setPanelVisible(boolean visible) {
        // speedContainer is bound in showEditMenu, so the menu must have been shown before this is
        // called.
        speedContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface SpeedAppliedListener extends TimelineHost {
        void onSpeedApplied();
    }

    public interface Pausable extends TimelineHost {
        void pause();
    }
}
