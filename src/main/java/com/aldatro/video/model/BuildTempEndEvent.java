/*
 * Event with a single public build flag, false unless assigned.
 */
package com.aldatro.video.model;

public class BuildTempEndEvent  extends BaseEvent {
    public boolean build;
}
