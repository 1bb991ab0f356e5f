/*
 * Holds the mutable state of one editing screen: the timeline controller with its composition,
 * timeline and video track, the current playback time, the adjustable keyframe, the current
 * selection and two flags. Getters that reach through the timeline controller need
 * setTemplateSession to have been called first. Selection getters handle a missing selection by
 * returning null or false. Playback time lives in an RxJava BehaviorSubject, so callers can either
 * poll it or subscribe to changes.
 */
package com.aldatro.video.ui.edit.session;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WatermarkingEntity;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;

import io.reactivex.rxjava3.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑界面的状态数据
 */
public class EditState {
    private final JFTBaseActivity activity;
    //媒体资源
    private TemplateTimelineController templateSession;
    // 当前时间
    private final io.reactivex.rxjava3.subjects.BehaviorSubject<Long> currentTime = io.reactivex.rxjava3.subjects.BehaviorSubject.createDefault(0L);
    // 当前的可调整关键帧
    private Keyframe keyframe;
    //选择的素材
    private SelectedAsset selectedAsset;
    //是否支持预览
    private boolean previewEnabled = true;

    private boolean lockedState=false;

    public EditState(JFTBaseActivity activity) {
        this.activity = activity;
    }

    public JFTBaseActivity getActivity() {
        return activity;
    }

    /**
     * Throws NullPointerException until setTemplateSession has supplied a controller. The same
     * holds for getEditorDirectory, getTimeline and getVideoTrack.
     */
    public TemplateMediaAssetsComposition getTemplateComposition() {
        return templateSession.composition;
    }

    public long getCurrentTime() {
        return currentTime.getValue();
    }

    public String getEditorDirectory() {
        return this.getTemplateComposition().editorDirectory;
    }

    public EventBus getEventBus() {
        return activity.getEventBus();
    }

    public TemplateTimelineController getTemplateSession() {
        return templateSession;
    }

    public NvsTimeline getTimeline() {
        return templateSession.timeline;
    }

    public NvsVideoTrack getVideoTrack() {
        return templateSession.videoTrack;
    }

    public Keyframe getKeyframe() {
        return keyframe;
    }

    /**
     * Returns null when nothing is selected instead of throwing, as the other selection getters
     * below do.
     */
    public WatermarkingEntity getWatermarkingEntity() {
        if(selectedAsset==null)return null;
        return selectedAsset.watermarkingEntity;
    }

    public SelectedAsset getSelectedAsset() {
        return selectedAsset;
    }

    public MediaAssetsComposition.AttachedMusic getSelectedAttachedMusic() {
        if (selectedAsset == null) return null;
        return selectedAsset.selectedAttachedMusic;
    }

    public MediaAsset getSelectedMediaAsset() {
        if (selectedAsset == null) return null;
        return selectedAsset.selectedMediaAsset;
    }

    public VideoEffects getSelectedVideoEffects() {
        if (selectedAsset == null) return null;
        return selectedAsset.selectedVideoEffects;
    }

    public VideoTextEntity getSelectedTextEntity() {
        if (selectedAsset == null) return null;
        return selectedAsset.entity;
    }

    public boolean isLockedState() {
        return lockedState;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /**
     * True only when a selection object exists and reports itself as selected, so a stored but
     * deselected object counts as no selection.
     */
    public boolean hasSelectedAsset() {
        if (selectedAsset == null) return false;
        return selectedAsset.isSelected();
    }

    /**
     * Subscribers are called synchronously on the calling thread during this call.
     */
    public void setCurrentTime(long time) {
        this.currentTime.onNext(time);
    }

    public void setLockedState(boolean lockedState) {
        this.lockedState = lockedState;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setKeyframe(Keyframe keyframe) {
        this.keyframe = keyframe;
    }

    public void setSelectedAsset(SelectedAsset selectedAsset) {
        this.selectedAsset = selectedAsset;
    }

    public void setTemplateSession(TemplateTimelineController templateSession) {
        this.templateSession = templateSession;
    }

    /**
     * The consumer is called immediately with the current time and then on every setCurrentTime.
     * The caller keeps the returned Disposable, and disposing it stops the updates.
     */
    public io.reactivex.rxjava3.disposables.Disposable subscribeCurrentTime(Consumer<Long> consumer) {
        return this.currentTime.subscribe(consumer);
    }
}
