/*
 * Event with no fields; its class alone carries the signal to listeners.
 */
package com.aldatro.video.model;

public class RebuildAllItemView extends BaseEvent {
}
