/*
 * Holds one flag for whether the keyboard needs hiding; unlike the event classes it does not
 * extend BaseEvent.
 */
package com.aldatro.video.model;

public class KeyBoardEvent {
    public boolean keyBoardNeedHide;

    public KeyBoardEvent(boolean keyBoardNeedHide) {
        this.keyBoardNeedHide = keyBoardNeedHide;
    }
}
