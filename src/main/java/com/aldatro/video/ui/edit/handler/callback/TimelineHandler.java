/*
 * Abstract base that links a timeline to its typed host, container view and editor layout, with
 * refresh and seek operations.
 */
package com.aldatro.video.ui.edit.handler.callback;

import android.view.ViewGroup;

import com.aldatro.video.ui.edit.view.TimelineEditorLayout;

public abstract class TimelineHandler<T extends TimelineHost> {

    public abstract void refresh();

    public abstract void seekTo(long time, boolean fade);

    public abstract T getHost();

    public abstract ViewGroup getContainer();

    public abstract TimelineEditorLayout getTimelineLayout();
}
