package com.aldatro.video.model;

/**
 * Event carrying a single hideRecall flag, set at construction.
 */
public class RecallEvent extends BaseEvent {
    public boolean hideRecall = false;

    public RecallEvent(boolean hideRecall) {
        this.hideRecall = hideRecall;
    }
}
