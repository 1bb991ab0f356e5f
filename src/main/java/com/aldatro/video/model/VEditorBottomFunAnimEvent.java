/*
 * Event with no payload and an empty constructor, so its type alone is the message.
 */
package com.aldatro.video.model;

public class VEditorBottomFunAnimEvent extends BaseEvent {

    public VEditorBottomFunAnimEvent(){

    }
}
