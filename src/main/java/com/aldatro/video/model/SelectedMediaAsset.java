/*
 * Event carrying a selected MediaAsset, an optional VideoTextEntity and two flags, isTouchSend and
 * isCoverSend, all public and mutable. The four constructors fill in successively more of these
 * fields. Anything not passed keeps the Java default of null or false.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.VideoTextEntity;

public class SelectedMediaAsset extends BaseEvent {

    public MediaAsset selectedMediaAsset;
    public VideoTextEntity entity;
    public boolean isTouchSend;
    public boolean isCoverSend;


    public SelectedMediaAsset(MediaAsset selectedMediaAsset) {
        isTouchSend = false;
        isCoverSend = false;
        this.selectedMediaAsset = selectedMediaAsset;
    }

    /**
     * Both flags stay false here as field defaults, which are the same values the single-argument
     * constructor assigns explicitly.
     */
    public SelectedMediaAsset(MediaAsset selectedMediaAsset, VideoTextEntity entity) {
        this.selectedMediaAsset = selectedMediaAsset;
        this.entity = entity;
    }

    public SelectedMediaAsset(MediaAsset selectedMediaAsset, VideoTextEntity entity, boolean isTouchSend) {
        this.selectedMediaAsset = selectedMediaAsset;
        this.entity = entity;
        this.isTouchSend = isTouchSend;
    }

    public SelectedMediaAsset(MediaAsset selectedMediaAsset, VideoTextEntity entity, boolean isTouchSend, boolean isCoverSend) {
        this.selectedMediaAsset = selectedMediaAsset;
        this.entity = entity;
        this.isTouchSend = isTouchSend;
        this.isCoverSend = isCoverSend;
    }
}
