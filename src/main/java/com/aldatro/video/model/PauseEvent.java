/*
 * Event carrying one pause flag, false until a caller sets it.
 */
package com.aldatro.video.model;

public class PauseEvent extends BaseEvent {
    public boolean isPause;
}
