package com.aldatro.video.model;

/**
 * Event carrying one showLoading flag set at construction.
 */
public class ShowLoadingEvent extends BaseEvent {
    public boolean showLoading;

    public ShowLoadingEvent(boolean showLoading) {
        this.showLoading = showLoading;
    }
}
