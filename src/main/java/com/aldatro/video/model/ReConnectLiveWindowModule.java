/*
 * Event carrying a cached play position given at construction.
 */
package com.aldatro.video.model;

public class ReConnectLiveWindowModule extends BaseEvent {
    public long cachePlayPosition;

    public ReConnectLiveWindowModule(long cachePlayPosition) {
        this.cachePlayPosition = cachePlayPosition;
    }
}
