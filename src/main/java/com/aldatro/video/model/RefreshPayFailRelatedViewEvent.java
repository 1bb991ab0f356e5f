/*
 * Event that carries a single message string to whoever receives it.
 */
package com.aldatro.video.model;

public class RefreshPayFailRelatedViewEvent extends BaseEvent {

    public String message;

    public RefreshPayFailRelatedViewEvent(String message) {
        this.message = message;
    }
}
