/*
 * Wraps one VideoTextEntity given at construction and exposes it through a getter; there is no
 * setter.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.template.model.VideoTextEntity;

public class RefreshTestStyleModel {
    private VideoTextEntity mVideoTextEntity;
    public RefreshTestStyleModel(VideoTextEntity videoTextEntity){
        this.mVideoTextEntity = videoTextEntity;
    }

    public VideoTextEntity getVideoTextEntity() {
        return mVideoTextEntity;
    }
}
