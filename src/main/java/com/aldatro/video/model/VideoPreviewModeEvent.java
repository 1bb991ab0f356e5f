/*
 * Event carrying a single flag for whether preview mode is on, set at construction.
 */
package com.aldatro.video.model;

public class VideoPreviewModeEvent extends BaseEvent {
    public boolean isPreviewMode;

    public VideoPreviewModeEvent(boolean isPreviewMode) {
        this.isPreviewMode = isPreviewMode;
    }
}
