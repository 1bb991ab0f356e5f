/*
 * Event carrying a start time and a duration, both set at construction.
 */
package com.aldatro.video.model;

public class PreviewTimelineEvent extends BaseEvent {
    public long startTime;
    public long duration;

    public PreviewTimelineEvent(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }
}
