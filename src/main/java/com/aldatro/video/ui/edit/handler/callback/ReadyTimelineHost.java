/*
 * Timeline view host that is also notified once it is ready.
 */
package com.aldatro.video.ui.edit.handler.callback;

public interface ReadyTimelineHost extends TimelineViewHost {
    void onReady();
}
