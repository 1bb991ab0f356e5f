/*
 * Contract for a timeline view host: a playback view that also exposes its canvas, header, content
 * and scroll layouts, center items by type, time-range updates and change notification.
 */
package com.aldatro.video.ui.edit.handler.callback;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;

/**
 * 时间轴橱
 */
public interface TimelineViewHost extends AbstractPlaybackHandler.PlaybackView {
    void updateTimeRange(long start, long endTime);

    RelativeLayout getCanvasLayout();

    ViewGroup getCenterItemView(EnumCenterItemType itemType);

    void notifyChanged();

    RelativeLayout getContentLayout();

    ScrollView getScrollView();

    RelativeLayout getHeaderLayout();
}
