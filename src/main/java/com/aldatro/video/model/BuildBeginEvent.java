/*
 * Event carrying one needRefresh flag, set in the constructor.
 */
package com.aldatro.video.model;

public class BuildBeginEvent extends BaseEvent {
    public boolean needRefresh;
    public BuildBeginEvent(boolean needRefresh){
        this.needRefresh = needRefresh;
    }
}
