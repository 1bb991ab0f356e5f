/*
 * Event carrying one NvsVideoClip, stored as given by the constructor.
 */
package com.aldatro.video.model;

import com.meicam.sdk.NvsVideoClip;

public class DeleteVideoClip extends BaseEvent {
    public NvsVideoClip selectedVideoClip;
    public DeleteVideoClip(NvsVideoClip clip){
        this.selectedVideoClip = clip;
    }
}
