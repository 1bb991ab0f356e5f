package com.aldatro.video.model;

/**
 * Event with one refresh flag, false unless set after construction.
 */
public class RefreshEditorRVEvent extends BaseEvent {
    public boolean refresh;
}
