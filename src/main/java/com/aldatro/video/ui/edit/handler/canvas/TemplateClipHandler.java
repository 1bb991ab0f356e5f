/*
 * Preview-area handler for template projects: it builds a TemplateTimelineController from the
 * composition and live window, passes it to the playback base class, builds the timeline, and then
 * registers a clip-operation child handler.
 */
package com.aldatro.video.ui.edit.handler.canvas;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.ui.edit.handler.ClipOperationHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineViewHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.meicam.sdk.NvsLiveWindowExt;

import java.util.List;

/**
 * 视频的预览区处理器
 */
public class TemplateClipHandler<T extends TemplateClipHandler.TemplateClipHost> extends AbstractPlaybackHandler<T, TemplateTimelineController> {

    private ClipOperationHandler<ClipOperationHandler.ClipCallback> assetAdapter;

    public TemplateClipHandler(EditState editState, NvsLiveWindowExt livewindow, RelativeLayout playLayout, TimelineEditorLayout timelineLayout, TemplateMediaAssetsComposition composition, Size ratio, Size maxCanvasSize, T host) {
        // The controller is created inline because the superclass constructor call must come
        // first, and it takes its activity from editState.
        super(editState, new TemplateTimelineController(editState.getActivity(), composition,livewindow, playLayout, maxCanvasSize), livewindow, playLayout, timelineLayout, ratio, maxCanvasSize, host);
        // The timeline is built before the child handler is created.
        getEditor().buildTimeline();

        List childHandlers = this.childHandlers;

        // Clip clicks are ignored, and the empty callback is wrapped by createEditCallback before
        // the adapter receives it.
        this.assetAdapter = new ClipOperationHandler<>(this.editState, createEditCallback(new ClipOperationHandler.ClipCallback() {
            @Override
            public void onClipClick(MediaAsset mediaAsset, int position) {
            }
        }));
        childHandlers.add(assetAdapter);
    }

    /**
     * Adds nothing to TimelineViewHost and only narrows the type parameter.
     */
    public interface TemplateClipHost extends TimelineViewHost {
    }
}
