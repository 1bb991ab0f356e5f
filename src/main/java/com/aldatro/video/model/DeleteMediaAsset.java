/*
 * Event carrying a selected media asset and a text entity, both stored as given with no null
 * checks.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.VideoTextEntity;

public class DeleteMediaAsset  extends BaseEvent {
    public DeleteMediaAsset(MediaAsset asset, VideoTextEntity entity){
        this.selectedMediaAsset = asset;
        this.entity = entity;
    }
    public MediaAsset selectedMediaAsset;
    public VideoTextEntity entity;
}
