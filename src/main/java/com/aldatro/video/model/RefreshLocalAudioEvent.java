package com.aldatro.video.model;

/**
 * Event carrying an isPause flag that defaults to false.
 */
public class RefreshLocalAudioEvent extends BaseEvent {
    public boolean isPause;
}
