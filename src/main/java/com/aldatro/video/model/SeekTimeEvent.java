/*
 * Event carrying one public flag, isSeekTime, set by its only constructor.
 */
package com.aldatro.video.model;

public class SeekTimeEvent extends BaseEvent {

    public boolean isSeekTime;

    public SeekTimeEvent(boolean isSeekTime) {
        this.isSeekTime = isSeekTime;
    }
}
