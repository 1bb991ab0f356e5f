/*
 * Event with no data; receivers react to its class alone.
 */
package com.aldatro.video.model;

public class RefreshMainViewEvent extends BaseEvent {
}
