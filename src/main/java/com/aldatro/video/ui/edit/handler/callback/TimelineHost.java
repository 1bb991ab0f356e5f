/*
 * Empty marker type that bounds the host type of timeline handlers.
 */
package com.aldatro.video.ui.edit.handler.callback;

public interface TimelineHost {
}
