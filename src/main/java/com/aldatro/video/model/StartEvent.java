package com.aldatro.video.model;

/**
 * Event carrying an isPause flag, false by default.
 */
public class StartEvent extends BaseEvent {
    public boolean isPause;
}
