/*
 * Marker event with no fields, so its type alone carries the meaning.
 */
package com.aldatro.video.model;

public class BoardHiddenEvent extends BaseEvent {
}
