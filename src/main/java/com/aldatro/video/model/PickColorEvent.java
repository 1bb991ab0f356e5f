/*
 * Event telling listeners whether the color picker should be shown.
 */
package com.aldatro.video.model;

public class PickColorEvent extends BaseEvent {
    public boolean showPick = false;

    public PickColorEvent(boolean showPick) {
        this.showPick = showPick;
    }
}
