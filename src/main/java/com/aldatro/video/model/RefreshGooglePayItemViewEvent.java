/*
 * Event that carries no data; its type alone is the signal.
 */
package com.aldatro.video.model;

public class RefreshGooglePayItemViewEvent extends BaseEvent {

    public RefreshGooglePayItemViewEvent() {

    }
}
