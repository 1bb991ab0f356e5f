/*
 * Lets the user trim the selected video clip. The panel shows a thumbnail strip, a draggable trim
 * range with start and end labels, and preset or typed target durations. showEditMenu binds the
 * views and builds the thumbnails, which also seeds clipStartMs, clipEndMs and clipDurationMs, and
 * then wires the listeners. Drag callbacks update those fields and seek the preview. The preset
 * radios and the input dialog both set selectedDurationMs, cap it to the clip length and switch
 * the duration group to its selected mode. On apply, the stored range becomes a new start and
 * duration on the asset's TimeRange.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.SimpleClipCutView;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.InputDialog;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsMultiThumbnailSequenceView;

import java.util.ArrayList;

public class ClipCutHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    private SimpleClipCutView clipCutView;
    private RadioGroup durationGroup;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Length of the clip being cut, in the same units as the trim callback times. It is divided by
     * 1000 for the labels, and again by 1000 when compared with selectedDurationMs.
     */
    private long clipDurationMs = 0;
    /**
     * Trim start offset, set from drag callbacks in the same units as clipDurationMs.
     */
    private long clipStartMs;
    /**
     * Trim end offset in the same units; a value of 0 means no range has been chosen, and onApply
     * then does nothing.
     */
    private long clipEndMs;
    /**
     * Target duration from a preset or the dialog, in thousandths of the clipDurationMs unit.
     * Typing 4 gives 4000, which shows as "4s" and is multiplied by 1000 before it reaches the cut
     * view.
     */
    private long selectedDurationMs = 4000;
    private TextView selectedDurationText;
    private InputDialog durationDialog;
    private View durationPanel;
    private ClipCutCallback clipCutCallback;

    public ClipCutHandler(EditState session, RelativeLayout rootView, TimelineHandler<T> owner) {
        super(session, rootView, owner);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.layout_clip_cut;
    }

    /**
     * 时长选项按钮
     */
    private void bindDurationRadios(View contentView) {
        RadioButton radioButton0 = contentView.findViewById(R.id.radio_0);
        RadioButton radioButton1 = contentView.findViewById(R.id.radio_1);
        RadioButton radioButton2 = contentView.findViewById(R.id.radio_2);
        RadioButton radioButton3 = contentView.findViewById(R.id.radio_3);

        // Exclusion among radios 1 to 3 is done by hand: each listener unchecks the other three
        // buttons it holds.
        radioButton1.setOnCheckedChangeListener(new DurationRadioListener(radioButton0, radioButton2, radioButton3));
        radioButton2.setOnCheckedChangeListener(new DurationRadioListener(radioButton0, radioButton1, radioButton3));
        radioButton3.setOnCheckedChangeListener(new DurationRadioListener(radioButton0, radioButton1, radioButton2));
        // Radio 0 uses a click listener rather than a checked-change listener, so tapping it again
        // reopens the duration dialog even when it is already checked.
        radioButton0.setOnClickListener(view -> resetDurationRadios(radioButton1, radioButton2, radioButton3, view));
    }

    /**
     * 初始化裁剪的控件view
     */
    private void bindClipCutView() {
        // clearCheck fires this listener with -1, which matches no case and changes nothing.
        durationGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onDurationGroupChanged(radioGroup, checkedId));

        clipCutView.setOnDragCallback(new SimpleClipCutView.OnDragCallback() {
            @Override
            public void onEndTrim(long timeUs) {
                // Both trim edges update their field only when a clip and editCallback exist. The
                // preview seeks to the clip's timeline in point plus the offset, so an in point of
                // 10,000,000 and an offset of 2,000,000 seek to 12,000,000.
                NvsClip clip = getEditor().getClip(getSelectedMediaAsset());
                if (clip != null) {
                    if (editCallback != null) {
                        clipEndMs = timeUs;
                        long seekUs = clip.getInPoint() + timeUs;
                        editCallback.seekTo(seekUs, true);
                    }
                }
            }

            @Override
            public void onStartTrim(long timeUs) {
                NvsClip clip = getEditor().getClip(getSelectedMediaAsset());
                if (clip != null) {
                    if (editCallback != null) {
                        clipStartMs = timeUs;
                        long seekUs = clip.getInPoint() + timeUs;
                        editCallback.seekTo(seekUs, true);
                    }
                }
            }

            @Override
            public void onTrimRangeChanged(long startUs, long endUs) {
                // Unlike the edge callbacks, this stores the range unconditionally and refreshes
                // both labels, dividing each time by 1000 for formatClock.
                clipStartMs = startUs;
                clipEndMs = endUs;
                startTimeText.setText(TimeFormatUtils.formatClock(startUs / 1000));
                endTimeText.setText(TimeFormatUtils.formatClock(endUs / 1000));
            }
        });
    }

    /**
     * 构建缩略图序列
     */
    private ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> buildThumbnailSequence() {
        ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> arrayList = new ArrayList<>();
        NvsClip clip = getEditor().getClip(getSelectedMediaAsset());

        // With no clip the strip is empty and the trim fields keep their previous values.
        if (clip == null) {
            return arrayList;
        }

        NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc thumbnailSequenceDesc = new NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc();

        // Duration as the clip currently sits on the timeline; it is replaced below when the asset
        // already holds a recorded length.
        clipDurationMs = clip.getOutPoint() - clip.getInPoint();

        // On the first opening the current duration is recorded on the asset and clipEndMs stays
        // 0. Later openings reuse the recorded length and start with the full range selected.
        if (getSelectedMediaAsset().videoClipCutOriginalDuration > 0) {
            clipStartMs = 0;
            clipEndMs = clipDurationMs = getSelectedMediaAsset().videoClipCutOriginalDuration;
        } else {
            clipStartMs = 0;
            clipEndMs = 0;
            getSelectedMediaAsset().videoClipCutOriginalDuration = clipDurationMs;
        }

        // The strip runs from 0 to the recorded length regardless of the clip's current trim, and
        // drag offsets are measured from that 0.
        thumbnailSequenceDesc.mediaFilePath = clip.getFilePath();
        thumbnailSequenceDesc.trimIn = 0;
        thumbnailSequenceDesc.trimOut = clipDurationMs;
        thumbnailSequenceDesc.inPoint = 0;
        thumbnailSequenceDesc.outPoint = clipDurationMs;

        thumbnailSequenceDesc.stillImageHint = false;
        arrayList.add(thumbnailSequenceDesc);

        // Labels reset to the full span; this needs the labels bound first, which showEditMenu
        // does before calling here.
        startTimeText.setText(TimeFormatUtils.formatClock(0L));
        endTimeText.setText(TimeFormatUtils.formatClock(clipDurationMs / 1000));
        return arrayList;
    }

    private void showDurationInputDialog() {
        // A new dialog is built on each opening and kept in durationDialog, so that sure can hide
        // the keyboard of its input view.
        durationDialog = new InputDialog(getActivity2(), new InputDialog.InputCallback() {
            @Override
            public void sure(String text) {
                try {
                    // Empty text is ignored. Non-numeric text makes Integer.valueOf throw, which
                    // is logged and leaves selectedDurationMs unchanged.
                    if (!TextUtils.isEmpty(text)) {
                        selectedDurationMs = Integer.valueOf(text) * 1000;
                        // Cap example: typing 12 gives 12000. With clipDurationMs at 8,000,000 the
                        // limit is 8000, so the value becomes 8000 and a toast warns that the
                        // duration cannot exceed the video.
                        if (selectedDurationMs > (clipDurationMs) / 1000) {
                            selectedDurationMs = clipDurationMs / 1000;
                            getActivity2().showToast("时长不能超过视频长度");
                        }
                        // Clearing first makes check fire the group listener even when selected is
                        // already checked, because RadioGroup skips the callback for an unchanged
                        // id. The listener shows the panel, puts the cut view in edit mode and
                        // pauses playback.
                        durationGroup.clearCheck();
                        durationGroup.check(R.id.selected);
                        endTimeText.setText(TimeFormatUtils.formatClock(selectedDurationMs));
                        clipCutView.setSelectedDuration(selectedDurationMs * 1000);
                        refreshSelectedDurationText();
                        endTimeText.postInvalidate();
                        MediaUtils2.hideKeyboardIfNotNull(durationDialog.getInputView());
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.NUMINPUT, false);
        durationDialog.setTitleText("时长");
        durationDialog.show();
    }

    private void resetDurationRadios(RadioButton radioButton1, RadioButton radioButton2, RadioButton radioButton3, View view) {
        radioButton1.setChecked(false);
        radioButton2.setChecked(false);
        radioButton3.setChecked(false);
        showDurationInputDialog();
    }

    /**
     * View mode hides the duration panel and takes the cut view out of edit mode. Selected mode
     * shows the panel, enables edit mode and redraws the current selection. Both post a
     * PauseEvent, and any other id is ignored.
     */
    private void onDurationGroupChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.clip_cut_view_mode:
                selectedDurationText.setVisibility(View.GONE);
                durationPanel.setVisibility(View.GONE);
                clipCutView.setEditMode(false);
                clipCutView.notifyTrimChanged(false);
                getEventBus().post(new PauseEvent());
                break;
            case R.id.selected:
                selectedDurationText.setVisibility(View.VISIBLE);
                durationPanel.setVisibility(View.VISIBLE);
                clipCutView.setEditMode(true);
                clipCutView.notifySelectedClipChanged();
                refreshSelectedDurationText();
                getEventBus().post(new PauseEvent());
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshSelectedDurationText() {
        // Shows whole seconds by integer division: 15000 gives "当前选择:15s" and 8500 gives
        // "当前选择:8s".
        selectedDurationText.setText("当前选择:" + selectedDurationMs / 1000 + "s");
    }

    /**
     * When set, onApply hands the refresh to this callback instead of calling refreshAll.
     */
    public void setClipCutCallback(ClipCutCallback callback) {
        this.clipCutCallback = callback;
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();

    }


    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // If no content view exists after the base setup, nothing is bound.
        if (contentView == null) {
            return;
        }
        clipCutView = contentView.findViewById(R.id.clip_cut_view);
        durationGroup = contentView.findViewById(R.id.duration_group);
        startTimeText = contentView.findViewById(R.id.startTime);
        endTimeText = contentView.findViewById(R.id.endTime);
        durationPanel = contentView.findViewById(R.id.panel);
        selectedDurationText = contentView.findViewById(R.id.selected_duration);

        // Must follow the findViewById calls, because building the sequence writes to the time
        // labels.
        clipCutView.setThumbnailSequenceDescs(buildThumbnailSequence());

        setDismissListener(new PanelCallback() {
            @Override
            public void onApply() {
                if (getSelectedMediaAsset() == null) {
                    return;
                }
                // An end of 0 means the range was never set, as on a first opening without a drag,
                // so nothing is applied.
                if (clipEndMs == 0) {
                    return;
                }

                TimeRange timeRange = getSelectedMediaAsset().getRange();

                NvsClip clip = getEditor().getClip(getSelectedMediaAsset());
                if (clip != null) {
                    // Example: trimIn 3,000,000, a range start of 1,000,000 and clipStartMs
                    // 500,000 give a new start of 2,500,000. With clipEndMs 4,500,000 the new
                    // duration is 4,000,000.
                    long newStartTime = clip.getTrimIn() - timeRange.getStartTimeL() + clipStartMs;
                    long newDuration = clipEndMs - clipStartMs;
                    // The edit labelled "裁剪" is recorded only when the start or the duration
                    // actually changes, and it is recorded before the range is modified.
                    if (newStartTime != timeRange.getStartTimeL() || newDuration != timeRange.getDurationL()) {
                        recordEdit("裁剪");
                        timeRange.setStartTime(newStartTime);
                        timeRange.setDuration(newDuration);
                        if (clipCutCallback != null) {
                            clipCutCallback.onClipCutConfirmed();
                        } else {
                            refreshAll();
                        }
                    }
                }
            }

            @Override
            public void close() {

            }
        });

        // Listeners are attached each time the menu is shown, replacing those set on the previous
        // showing.
        bindDurationRadios(contentView);
        bindClipCutView();
    }

    /**
     * Lets a host react to a confirmed cut itself instead of the default refreshAll.
     */
    public interface ClipCutCallback extends TimelineHost {
        void onClipCutConfirmed();
    }

    /**
     * Handles preset radios 1 to 3 and holds the buttons it must uncheck when its own button is
     * pressed.
     */
    private class DurationRadioListener implements CompoundButton.OnCheckedChangeListener {
        private RadioButton[] selectedRadios;

        public DurationRadioListener(RadioButton... selectedRadios) {
            this.selectedRadios = selectedRadios;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // isPressed limits this to the user's touch. The setChecked(false) calls below also
            // fire the other buttons' listeners, but those buttons are not pressed, so they return
            // at once.
            if (compoundButton.isPressed()) {
                if (null == selectedRadios) {
                    return;
                }
                for (RadioButton radioButton : selectedRadios) {
                    radioButton.setChecked(false);
                }
                // Presets: radio 1 is 15 s, radio 2 is 17 s and radio 3 is 10 s; any other id
                // keeps the previous value.
                switch (compoundButton.getId()) {
                    case R.id.radio_1:
                        selectedDurationMs = 15 * 1000;
                        break;
                    case R.id.radio_2:
                        selectedDurationMs = 17 * 1000;
                        break;
                    case R.id.radio_3:
                        selectedDurationMs = 10 * 1000;
                        break;
                }
                // Same clear-then-check step as in the dialog, so the group listener runs. Here it
                // runs before the cap below, so the text is refreshed again afterwards.
                durationGroup.clearCheck();
                durationGroup.check(R.id.selected);
                // Example: choosing 15 s on a clip with clipDurationMs 10,000,000 caps the value
                // to 10000 and shows a toast.
                if (selectedDurationMs > clipDurationMs / 1000) {
                    selectedDurationMs = clipDurationMs / 1000;
                    getActivity2().showToast("时长不能超过视频长度");
                }
                clipCutView.setSelectedDuration(selectedDurationMs * 1000);
                endTimeText.setText(TimeFormatUtils.formatClock(selectedDurationMs));
                refreshSelectedDurationText();
                endTimeText.postInvalidate();
            }
        }
    }
}
