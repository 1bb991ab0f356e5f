/*
 * Timeline view host whose zoom level can be set as an integer.
 */
package com.aldatro.video.ui.edit.handler.callback;

public interface ZoomableTimelineHost extends TimelineViewHost {
    void setZoomLevel(int zoomLevel);
}
