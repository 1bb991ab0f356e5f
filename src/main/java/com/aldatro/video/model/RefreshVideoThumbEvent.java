/*
 * Event carrying no data; its type is the signal.
 */
package com.aldatro.video.model;

public class RefreshVideoThumbEvent extends BaseEvent {
}
