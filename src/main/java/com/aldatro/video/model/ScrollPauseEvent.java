/*
 * Event carrying a pause flag given at construction.
 */
package com.aldatro.video.model;

public class ScrollPauseEvent extends BaseEvent {
    public boolean isPause;

    public ScrollPauseEvent(boolean isPause) {
        this.isPause = isPause;
    }
}
