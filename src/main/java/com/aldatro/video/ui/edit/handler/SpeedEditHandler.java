/*
 * Edits the playback speed of the selected video asset in one of two ways: a constant rate picked
 * on a ruler, or a curve chosen from presets. Opening the panel reads the asset's speed and voice
 * flag, then finds views, builds the preset list and wires listeners. That order matters because
 * setupListeners uses the adapter and presets that setupCurveList creates. Three actions write a
 * constant speed to one asset, or to every video asset, and clear any curve: releasing the ruler,
 * or toggling the apply-all or voice button. Choosing a preset instead sets the speed to 1 and
 * stores a curve. Both paths end by rebuilding the editor, the timeline layout and the thumbnails,
 * and posting ResetCompositionEvent.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.ui.edit.helper.Speed.CurvePoint;
import com.aldatro.video.ui.edit.helper.Speed.CurveSpeedEditHandler;
import com.aldatro.video.ui.edit.helper.Speed.CurveSpeedViewAdapter;
import com.aldatro.video.ui.edit.helper.Speed.EditChangeSpeedCurveView;
import com.aldatro.video.ui.edit.helper.Speed.SpeedOption;
import com.aldatro.video.ui.edit.helper.Speed.SpeedPresets;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.ui.template.timeline.TemplateTimelineEditor;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.RulerView;
import com.meicam.sdk.NvsClip;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 变速编辑处理器
 */
public class SpeedEditHandler<T extends SpeedEditHandler.SpeedPlayer>
        extends BaseEditHandler<T> {

    public interface SpeedPlayer extends TimelineHost {
        void pause();

    }

    // 速度值
    private float currentSpeed = 1.0f;
    /**
     * Toggled by the applyAll button. When true, a committed speed goes to every video asset in
     * the composition instead of only the selected one.
     */
    private boolean reverseEnabled = false;
    /**
     * Read from the asset on opening and written to every asset that receives a constant speed.
     * For curves, its negation is passed to changeCurvesVariableSpeed.
     */
    private boolean changeVoice = false;

    // UI
    private RadioGroup speedRadioGroup;
    private RecyclerView curveRecyclerView;
    private LinearLayout curveLayout;
    private LinearLayout normalLayout;
    private RulerView speedRuler;
    private ImageView applyAllView;
    private ImageView changeVoiceView;

    // 曲线变速
    private CurveSpeedViewAdapter speedAdapter;
    private List<SpeedOption> speedPresets;
    /**
     * Index into speedPresets. Position 0 is the no-curve preset and never opens the curve editor.
     */
    private int selectedPresetIndex = 0;
    /**
     * Point string of the selected preset, kept in step by syncCurveFromAsset and
     * onCurveItemClick.
     */
    private String currentCurvePoints;

    public SpeedEditHandler(EditState editState, RelativeLayout container,
                            TimelineHandler<T> timelineHandler) {
        super(editState, container, timelineHandler);
    }

    @Override protected int getLayoutRes() { return R.layout.layout_speed_bar; }

    @Override
    @SuppressLint("SetTextI18n")
    public void showEditMenu(SelectedAsset event) {
        super.showEditMenu(event);
        if (contentView == null) return;
        if (getSelectedMediaAsset() == null) return;

        // Captured once per opening. close() moves the ruler back to this value.
        currentSpeed = getSelectedMediaAsset().getSpeed();
        changeVoice = getSelectedMediaAsset().isChangVoice;

        setDismissListener(new PanelCallback() {
            @Override
            public void close() {
                // Only the ruler display is restored. A speed already committed to the asset
                // stays.
                float s = speedToRulerScale(currentSpeed);
                speedRuler.setFirstScale(s);
                if (editCallback != null) editCallback.refresh();
            }

            @Override
            public void onApply() {
                if (editCallback != null) editCallback.refresh();
            }
        });


        findViews();
        // This also resets selectedPresetIndex to 0 before syncCurveFromAsset may restore the
        // asset's preset.
        resetViews();
        setupCurveList();
        setupCheckListener();
        setupListeners();


        // Runs after the check listener is installed, so checking the curve tab also switches
        // layouts and resyncs the preset.
        syncRadioCheck();
    }

    private void findViews() {
        speedRadioGroup = contentView.findViewById(R.id.edit_speed_rg);
        curveLayout = contentView.findViewById(R.id.curve_layout);
        normalLayout = contentView.findViewById(R.id.normal_layout);
        speedRuler = contentView.findViewById(R.id.speed_ruler);
        applyAllView = contentView.findViewById(R.id.applyAll);
        changeVoiceView = contentView.findViewById(R.id.changeVoice);
        curveRecyclerView = contentView.findViewById(R.id.curve_speed_rv);
    }

    private void resetViews() {
        applyAllView.setSelected(reverseEnabled);
        changeVoiceView.setSelected(changeVoice);
        selectedPresetIndex = 0;
    }

    private void setupListeners() {

        if (getSelectedMediaAsset() != null) {
            float scala = speedToRulerScale(getSelectedMediaAsset().speed);
            speedRuler.setFirstScale(scala);
        }
        applyAllView.setOnClickListener(this::onApplyAllClick);
        changeVoiceView.setOnClickListener(this::onChangeVoiceClick);

        speedRuler.setDisplayHandler(new RulerView.RulerFormatter() {
            @Override
            public String format(float ruler) {
                float ss= rulerToSpeed(ruler);
                // Below ruler 100 the label has one decimal, so ruler 50 shows 0.5x. From 100
                // upward it has none. formatFine adds one more decimal in each range.
                if (ruler < 100) {
                    return String.format(Locale.getDefault(), "%.1fx", ss);
                }else {
                    return String.format(Locale.getDefault(), "%.0fx", ss);
                }
            }

            @Override
            public String formatFine(float ruler) {
                float ss= rulerToSpeed(ruler);
                if (ruler < 100) {
                    return String.format(Locale.getDefault(), "%.2fx", ss);
                }else {
                    return String.format(Locale.getDefault(), "%.1fx", ss);
                }
            }
        });

        speedRuler.setOnChooseResultListener(new RulerView.RulerChooseListener() {

            @Override
            public void onChooseChanged(float value) {
                // Dragging pauses the player only in the locked state.
                if (editTarget != null && editState.isLockedState()) {
                    editTarget.pause();
                }
            }

            @Override
            public void onChooseEnd(float value) {
                commitSpeedChange();
                // After the commit, playback starts 250 ms later and runs from the current time to
                // the timeline's end.
                MainThreadHelper.getInstance().runOnMainDelayed(()->{
                    playFromCurrent();
                }, 250);
            }

            private void playFromCurrent() {
                getEditor().playRange(getCurrentTime(),getTimeline().getDuration() );
            }


            @Override
            public void onChooseStart() {
                if (editState.isLockedState()) {
                    getEventBus().post(new PauseEvent());
                }
            }
        });

        // The adapter must already exist, which setupCurveList guarantees by running first.
        speedAdapter.setOnItemClickListener(this::onCurveItemClick);

        syncCurveFromAsset();
    }

    // 1x 以下每格 0.01x，1x 及以上每格 0.1x
    private float speedToRulerScale(float speed) {
        // Below 1x each ruler step is 0.01x, so 0.5x maps to 50. From 1x upward, each whole unit
        // of speed adds 10 steps and each 0.1x adds one. For example, 2.5x gives tm 250, then 100
        // + (2 - 1) * 10 + 50 / 10 = 115. 1x maps to exactly 100.
        float tm = (speed * 100);
        if (tm >= 100) {
            int tmm = (int)tm;
            tm = 100 + (tmm/100 - 1) * 10 + ((tmm % 100) / 10);
        }
        return tm;
    }

    @SuppressLint("NonConstantResourceId")
    private void setupCheckListener() {
        speedRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onCheckChanged(group, checkedId));
    }

    private void setupCurveList() {
        LinearLayoutManager lm = new LinearLayoutManager(editState.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        curveRecyclerView.setLayoutManager(lm);
        speedAdapter = new CurveSpeedViewAdapter(editState.getActivity());
        curveRecyclerView.setAdapter(speedAdapter);
        speedPresets = SpeedPresets.loadPresets(editState.getActivity());
        speedAdapter.setData(speedPresets);
    }

    // ========== Speed 计算 ==========

    // 刻度 100 以下每格 0.01x，100 及以上每格 0.1x
    private float rulerToSpeed(float ruler) {
        float speed;
        // This is the inverse of speedToRulerScale, and the ruler is truncated first, so
        // fractional positions snap down. Ruler 50 gives 5 * 0.1 + 0 * 0.01 = 0.5. Ruler 115 gives
        // (115 % 10) * 0.1 + (11 - 10 + 1) = 0.5 + 2 = 2.5.
        int scale = (int) ruler;
        if (ruler < 100) {
            speed = (float) (scale / 10 * 0.1 + scale % 10 * 0.01);
        } else {
            speed = scale % 100 % 10 * 0.1F + (scale / 10 - 10 + 1);
        }
        return speed;
    }

    private List<CurvePoint> parseCurvePoints(String curvePoints) {
        List<CurvePoint> points = new ArrayList<>();
        if (!TextUtils.isEmpty(curvePoints)) {
            // The string is cut at each ')', and only items 0, 3, 6 and so on are parsed; the two
            // items between each are skipped. substring(1) drops the leading '(' before the pair
            // is split on the comma.
            String[] items = curvePoints.split("\\)");
            for (int i = 0; i < items.length; i += 3) {
                String[] xy = items[i].substring(1).split(",");
                float speed = Float. parseFloat(xy[0]);
                float time = Float. parseFloat(xy[1]);
                points.add(new CurvePoint(speed, time));
            }

            CurvePoint lastPoint = points.get(points.size() - 1);
            // Times are rescaled to 0..1 using the first and last parsed points. For example,
            // times 2, 4 and 6 become 0, 0.5 and 1.
            float offsetTime = points.get(0).time;
            float scaleTime = lastPoint.time - offsetTime;
            for (int i = 0; i < points.size(); i++) {
                CurvePoint point = points.get(i);
                point.time = (point.time - offsetTime) / scaleTime;
            }
        } else {
            // With a null or empty string, five points are made: the first value steps 0, 0.25,
            // 0.5, 0.75, 1 and the second is always 1.
            float y = 1;
            float interval = 0.25f;
            for (int i = 0; i < 5; i++) {
                points.add(new CurvePoint(interval * i, y));
            }
        }
        return points;
    }

    private void syncCurveFromAsset() {
        if (getSelectedMediaAsset() != null) {
            MediaAsset.BezierSpeed speed = getSelectedMediaAsset().getBezierSpeed();
            // The stored index is used only if the curve is valid and the index lies inside the
            // loaded list. Index 0 and every other case fall back to preset 0.
            if(speed != null && speed.isValid() && speed.index < speedPresets.size()) {
                int index = speed.index;
                if(index > 0) {
                    selectedPresetIndex = index;
                    speedAdapter.selectPosition(index);
                    SpeedOption option = speedPresets.get(selectedPresetIndex);
                    // The asset's own formatted points overwrite the preset's name. The list entry
                    // therefore carries the asset's edited curve, and a later tap uses it as
                    // originPoints.
                    option.name = speed.formatPoints();
                    currentCurvePoints = option.name;
                    return;
                }
            }
            selectedPresetIndex = 0;
            speedAdapter.selectPosition(0);
            currentCurvePoints = speedPresets.get(selectedPresetIndex).name;
        }
    }

    private void syncRadioCheck() {
        MediaAsset av = getSelectedMediaAsset();
        if (av == null) return;

        MediaAsset.BezierSpeed speed = av.getBezierSpeed();
        // Only a valid curve switches to the curve tab. Otherwise the radio group keeps its
        // current check.
        if (speed != null && speed.isValid()) {
            speedRadioGroup.check(R.id.rb_custom_in_out_tab);
            return;
        }
    }

    // ========== UI 交互 ==========

    private void onCheckChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_menu_tab:
                // INVISIBLE, unlike GONE, keeps the hidden layout's space reserved.
                curveLayout.setVisibility(View.INVISIBLE);
                normalLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_custom_in_out_tab:
                curveLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.INVISIBLE);
                // Re-reads the asset's curve every time the curve tab is entered.
                syncCurveFromAsset();
                break;
        }
    }

    private void onApplyAllClick(View v) {
        // Toggling immediately commits the current ruler value to the new set of target assets.
        reverseEnabled = !reverseEnabled;
        applyAllView.setSelected(reverseEnabled);
        commitSpeedChange();
        getEventBus().post(new StartEvent());
    }

    private void onChangeVoiceClick(View v) {
        changeVoice = !changeVoice;
        changeVoiceView.setSelected(changeVoice);
        commitSpeedChange();
        getEventBus().post(new StartEvent());
    }

    private void onCurveItemClick(View v, int position) {
        SpeedOption item = speedPresets.get(position);
        // A second tap on the already selected, non-zero preset opens the curve editor. Any other
        // tap selects the preset and applies it at once.
        if (selectedPresetIndex == position && position != 0) {
            CurveSpeedEditHandler editHandler =
                    new CurveSpeedEditHandler<>(
                            editState, container, createEditCallback(new TimelineHost() {}));

            // The reference points come from the preset's name and the editable points from its
            // description.
            List<CurvePoint> originPoints = parseCurvePoints(item.name);
            List<CurvePoint> curvePoints = parseCurvePoints(item.description);
            editHandler.setupCurve(getSelection(), originPoints, curvePoints, item.getLabel(), position);
            editHandler.setCallback(new EditChangeSpeedCurveView.ChangeSpeedCallback() {
                @Override
                public void onSpeedChangeStart() {}
                @Override
                public void onSpeedChanged() {
                    // After each curve edit, the asset's stored curve is copied back into the
                    // preset list. The clip speed is then re-applied and the asset's range
                    // replayed.
                    syncCurveFromAsset();
                    notifyAndRefresh();
                }
            });
        } else {
            speedAdapter.selectPosition(position);
            selectedPresetIndex = position;
            currentCurvePoints = item.name;
            applySpeedCurve(item.name, position, item.label);
        }
    }

    // ========== 速度应用 ==========

    private void notifyAndRefresh() {
        if (editState.isLockedState()) {
            getEventBus().post(new PauseEvent());
        }

        // Unlike applySpeedToAssets, this only re-applies whatever speed and curve the asset
        // already holds.
        getEditor().updateClipSpeed(getSelectedMediaAsset());

        refreshAfterChange();

        playSelectedRange();
    }

    private void commitSpeedChange() {
         applySpeedToAssets();
         refreshAfterChange();
    }

    private void applySpeedToAssets() {
        recordEdit("速度");
        if (editState.isLockedState()) {
            getEventBus().post(new PauseEvent());
        }

        // The new speed comes from the ruler's current scale, not from currentSpeed.
        float newSpeed = rulerToSpeed(speedRuler.currentScale);
        if (reverseEnabled) {
            // Only VIDEO assets receive the new values, but updateClipSpeed is then called for
            // every asset.
            List<MediaAsset> mediaAssets = getComposition2().getAssets();
            for (MediaAsset asset : mediaAssets) {
                if (asset.getMediaType() == MediaAsset.MediaType.VIDEO) {
                    asset.speed = newSpeed;
                    asset.isChangVoice = changeVoice;
                    // A constant speed replaces any curve, both on the asset and on its clip.
                    clearBezierSpeed(asset);
                }
            }
            for (MediaAsset asset : mediaAssets) {
                getEditor().updateClipSpeed(asset);
            }
        } else {
            if (getSelectedMediaAsset() != null) {
                getSelectedMediaAsset().speed = newSpeed;
                getSelectedMediaAsset().isChangVoice = changeVoice;
                clearBezierSpeed(getSelectedMediaAsset());
            }
            getEditor().updateClipSpeed(getSelectedMediaAsset());
        }
    }

    private void applySpeedCurve(String curvePointStr, int curveSpeedId, String name) {
        MediaAsset av = getSelectedMediaAsset();
        TemplateTimelineController controller = editState.getTemplateSession();
        if(controller == null || av == null) return;
        // Recording is stopped before the clip's speed is changed.
        controller.stopIfRecording();

        NvsClip clip = controller.getClipOfAsset(av);
        if (clip == null) return;

        recordEdit("速度");

        List<CurvePoint> points = parseCurvePoints(curvePointStr);
        // Every preset, including the empty one, resets the constant speed to 1.0.
        av.speed = 1.0f;

        // An empty string removes the stored curve. Otherwise the parsed points, preset index and
        // label are stored as a new BezierSpeed.
        if (curvePointStr.isEmpty()) {
            av.setBezierSpeed(null);
        } else {
            MediaAsset.BezierSpeed speed = new MediaAsset.BezierSpeed();
            speed.update(points);
            speed.index = curveSpeedId;
            speed.name = name;
            av.setBezierSpeed(speed);
        }

        // The same string, empty or not, is handed to the clip with the negated voice flag.
        clip.changeCurvesVariableSpeed(curvePointStr, !av.isChangVoice);

        notifyAndRefresh();
    }

    private void refreshAfterChange() {
        // Relative asset times are rebound before rebuildAll and before the seek to the current
        // time.
        getComposition2().rebindAllRelativeAssetTme();
        getEditor().rebuildAll();
        refreshTimelineLayout();
        editCallback.seekTo(getCurrentTime(), false);
        setupThumbnailTouch();
        editCallback.refresh();
        refreshThumbnails();
        getEventBus().post(new ResetCompositionEvent(getComposition2()));
    }

    private void playSelectedRange() {
        TemplateTimelineController controller = editState.getTemplateSession();
        MediaAsset asset = getSelectedMediaAsset();
        if(controller == null || asset == null) return;

        // Playback covers only the selected asset's time range and is posted to the main thread.
        TimeRange playRange = controller.getAssetTimeRange(asset);
        MainThreadHelper.getInstance().runOnMain(()-> {
            controller.playRange(playRange.getStartTimeL(), playRange.getEndTimeL());
        });
    }

    /**
     * 清除素材及其片段上的贝塞尔曲线变速
     */
    private void clearBezierSpeed(MediaAsset av) {
        TemplateTimelineEditor timeline = getEditor();
        if(timeline == null || av == null) return;
        NvsClip clip = timeline.getClipOfAsset(av);
        if (clip == null) return;
        av.setBezierSpeed(null);
        // An empty point string with true removes the clip's curve.
        clip.changeCurvesVariableSpeed("", true);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof SelectedAsset) {
            MediaAsset mediaAsset = ((SelectedAsset)event).selectedMediaAsset;
            // speedRuler is null until the panel has been opened, hence the check.
            if (mediaAsset != null && speedRuler != null) {
                speedRuler.setFirstScale(speedToRulerScale(mediaAsset.speed));
            }
        }
    }

}
