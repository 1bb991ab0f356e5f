/*
 * Event carrying a single public int height, set when it is constructed.
 */
package com.aldatro.video.model;

public class BoardHeightEvent extends BaseEvent {

    public int height;

    public BoardHeightEvent(int height) {
        this.height = height;
    }
}
