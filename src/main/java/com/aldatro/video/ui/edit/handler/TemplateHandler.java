/*
 * Plays back a template composition and keeps child edit handlers in step with it. The constructor
 * wraps the composition, live window and canvas size in a TemplateTimelineController and passes it
 * to the base playback handler. It then builds the timeline and registers one ClipOperationHandler
 * as a child. updateProgress converts a playback position into a pixel offset along the sequence
 * and sends it to every child. unregisterEvents and playback toggling also act on all children.
 */
package com.aldatro.video.ui.edit.handler;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;

public class TemplateHandler<T extends TemplateHandler.TemplateCallback> extends AbstractPlaybackHandler<T, TemplateTimelineController> {

    private ClipOperationHandler<ClipOperationHandler.ClipCallback> subtitleHandler;
    private Size size;

    public TemplateHandler(EditState editState, NvsLiveWindowExt liveWindow, RelativeLayout container, TimelineEditorLayout timelineContainer, TemplateMediaAssetsComposition composition, Size videoSize, Size canvasSize, T editTarget) {
        super(editState, new TemplateTimelineController(editState.getActivity(), composition, liveWindow, container, canvasSize), liveWindow, container, timelineContainer, videoSize, canvasSize, editTarget);
        this.size = canvasSize;
        // Runs after super() has stored the controller, so getEditor() can build the timeline
        // before the subtitle child is created.
        getEditor().buildTimeline();
        initSubtitleHandler();
    }

    public void initSubtitleHandler() {
        subtitleHandler = new ClipOperationHandler<>(editState, createEditCallback((ClipOperationHandler.ClipCallback) (asset, index) -> {
        }));
        // Adding the handler to childHandlers is what makes it receive updateProgress offsets and
        // unregisterEvents.
        childHandlers.add(subtitleHandler);
    }

    public void updateProgress(long positionUs) {
        // The offset is position / duration * sequence width, rounded. The float cast keeps the
        // division from truncating to zero. Example: duration 10,000,000, width 1000, position
        // 2,500,000 gives 250. A zero duration gives NaN (rounded to 0) or infinity (rounded to
        // Integer.MAX_VALUE).
        int progress = Math.round((float) positionUs / getTimeline().getDuration() * timeline.getSequenceWidth());
        for (BaseEditHandler child : childHandlers) {
            if (child != null) {
                child.onInsetChanged(progress);
            }
        }
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        for (BaseEditHandler child : childHandlers) {
            if (child != null) {
                child.unregisterEvents();
            }
        }
    }

    @Override
    public void togglePlayback() {
        // 3: 正在播放
        if (getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            stopStreaming();
        } else {
            // With no timeline there is no position or duration to play, so the call does nothing.
            if (getTimeline() == null) {
                return;
            }
            long currentPos = streamingContext.getTimelineCurrentPosition(getTimeline());
            long endPos = getTimeline().getDuration();
            // At or past the end, playback restarts from 0. Example: current position 5,000,000
            // with duration 5,000,000 gives playRange(0, 5,000,000).
            playRange(currentPos >= endPos ? 0 : currentPos, endPos);
        }
    }

    /**
     * Adds nothing to PlaybackView; it only bounds the handler's type parameter.
     */
    public interface TemplateCallback extends AbstractPlaybackHandler.PlaybackView {

    }
}
