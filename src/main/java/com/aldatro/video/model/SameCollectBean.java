/*
 * Event carrying a collected flag set when it is built.
 */
package com.aldatro.video.model;

public class SameCollectBean extends BaseEvent {
    public boolean collected = false;
    public SameCollectBean(boolean collected) {
        this.collected = collected;
    }
}
