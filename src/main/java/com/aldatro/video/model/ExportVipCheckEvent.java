/*
 * Adds nothing to BaseEvent; the subclass type alone marks this event.
 */
package com.aldatro.video.model;

public class ExportVipCheckEvent extends BaseEvent {
}
