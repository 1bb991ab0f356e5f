/*
 * Empty event class; the class itself is the message.
 */
package com.aldatro.video.model;

public class RefreshPaySuccessRelatedViewEvent extends BaseEvent {
}
