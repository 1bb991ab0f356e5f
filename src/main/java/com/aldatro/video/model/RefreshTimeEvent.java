/*
 * Event with a current time and a duration. The no-argument constructor leaves both at -1 rather
 * than 0.
 */
package com.aldatro.video.model;

public class RefreshTimeEvent extends BaseEvent {
    public long currentTime = -1;
    public long duration = -1;

    public RefreshTimeEvent(long currentTime, long duration) {
        this.currentTime = currentTime;
        this.duration = duration;
    }

    public RefreshTimeEvent() {
    }
}
