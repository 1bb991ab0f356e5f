/*
 * Event describing a current selection. Each constructor fills one kind of selection, and the
 * query methods test which selection fields are non-null.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WatermarkingEntity;

public class SelectedAsset extends BaseEvent {
    public MediaAsset selectedMediaAsset;

    public MediaAssetsComposition.AttachedMusic selectedAttachedMusic;//音乐
    public VideoTextEntity entity;
    public boolean isTouchSend = false;
    public boolean isCoverSend = false;
    public WatermarkingEntity watermarkingEntity;//水印
    public VideoEffects selectedVideoEffects;

    /**
     * Same as the no-argument constructor: returns an instance with nothing selected.
     */
    public static SelectedAsset createEmpty() {
        return new SelectedAsset();
    }

    /**
     * The cast picks the MediaAsset overload; a bare null would match several reference-typed
     * constructors and would not compile.
     */
    public SelectedAsset() {
        this((MediaAsset) null);
    }

    /**
     * True only for a media asset or a text entity; music, effects and watermarks do not count
     * here.
     */
    public boolean isDraggableSelected() {
        return selectedMediaAsset != null || entity != null;
    }

    /**
     * True when any of the five selection fields is set; the two boolean flags are ignored.
     */
    public boolean isSelected() {
        return selectedMediaAsset != null
                || entity != null
                || selectedAttachedMusic != null
                || selectedVideoEffects != null
                || watermarkingEntity != null;
    }

    public SelectedAsset(WatermarkingEntity watermarkingEntity) {
        this.watermarkingEntity = watermarkingEntity;
    }

    public SelectedAsset(MediaAsset selected) {
        this.selectedMediaAsset = selected;
    }

    public SelectedAsset(MediaAssetsComposition.AttachedMusic selectedAttachedMusic) {
        this.selectedAttachedMusic = selectedAttachedMusic;
    }

    public SelectedAsset(VideoEffects videoEffects) {
        this.selectedVideoEffects = videoEffects;
    }

    public SelectedAsset(VideoTextEntity entity) {
        this.entity = entity;
    }

    /**
     * isCoverSend stays false with this overload.
     */
    public SelectedAsset(VideoTextEntity entity, boolean isTouchSend) {
        this.entity = entity;
        this.isTouchSend = isTouchSend;
    }

    public SelectedAsset(VideoTextEntity entity, boolean isTouchSend, boolean isCoverSend) {
        this.entity = entity;
        this.isTouchSend = isTouchSend;
        this.isCoverSend = isCoverSend;
    }

}
