/*
 * Event carrying a VideoTextEntity. cache starts true and the constructor never touches it, so it
 * is false only when assigned directly.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.template.model.VideoTextEntity;

public class EmphasizeTextEvent extends BaseEvent {
    public VideoTextEntity textEntity;
    public boolean cache = true;

    public EmphasizeTextEvent(VideoTextEntity textEntity) {
        this.textEntity = textEntity;
    }
}
