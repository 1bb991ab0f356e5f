/*
 * Drives playback of the compositor's timeline through the Meishe streaming context. It registers
 * itself, by way of the compositor, as the playback and engine-state callback, starts and stops
 * ranges of the timeline, and forwards position, start, pause and end-of-stream notices to the
 * playback view and the event bus. The constructor stores the compositor in the shared EditState
 * and sets the preview size before showEditMenu registers the callbacks. Two flags shape what
 * happens at the end: previewing marks a one-shot preview range that pauses instead of looping,
 * and playbackStopped lets togglePlayback rewind after a stop near the end. unregisterEvents
 * releases the compositor and clears the callbacks from the context.
 */
package com.aldatro.video.ui.edit.handler.canvas;

import android.util.Size;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.RefreshTransViewEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.TemplatePlayer;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.MainThreadHelper;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.util.List;

/**
 * T is the view that receives playback notices and hosts the timeline; Compositor owns the
 * NvsTimeline and video track that this handler plays.
 */
public abstract class AbstractPlaybackHandler<T extends AbstractPlaybackHandler.PlaybackView, Compositor extends TemplateTimelineController>
        extends BaseEditHandler<T>
        implements NvsStreamingContext.PlaybackCallback, NvsStreamingContext.PlaybackCallback2,
        NvsStreamingContext.StreamingEngineCallback {

    /**
     * When true, a full playback that reaches its end restarts from zero; see onPlaybackEOF.
     */
    private boolean loopEnabled = true;
    /**
     * Set by onPlaybackStopped and cleared by seek and togglePlayback; togglePlayback reads it to
     * decide whether to rewind when little time is left.
     */
    private boolean playbackStopped = false;
    /**
     * True while a PreviewTimelineEvent range plays; it blocks looping and is cleared, with a
     * PauseEvent, at end of stream.
     */
    protected boolean previewing = false;
    private long lastFramePosition = 0L;
    /**
     * Outer bounds that applyCanvasRatio fits the container into.
     */
    private Size canvasSize;

    protected Compositor compositor;
    public NvsLiveWindowExt liveWindow;
    protected PlaybackView playbackListener;
    protected RelativeLayout containerLayout;
    protected NvsStreamingContext streamingContext;

    /**
     * One view object both receives playback state changes and serves as the timeline host passed
     * to the base handler.
     */
    public interface PlaybackView extends TemplatePlayer.PlaybackStateListener, TimelineHost { }

    /**
     * The listener and streaming context are assigned before showEditMenu runs last, because
     * showEditMenu registers this handler as the compositor's callbacks.
     */
    public AbstractPlaybackHandler(EditState editState, Compositor compositor, NvsLiveWindowExt liveWindow,
                                   RelativeLayout containerLayout, TimelineEditorLayout timelineLayout,
                                   Size canvasSize, Size previewSize, T playbackView) {
        super(editState, timelineLayout, playbackView);
        this.canvasSize = canvasSize;
        this.compositor = compositor;
        this.editState.setTemplateSession(compositor);
        this.editState.getTemplateComposition().setVideoPreviewSize(previewSize);
        this.liveWindow = liveWindow;
        this.containerLayout = containerLayout;
        this.playbackListener = playbackView;
        this.compositor.setPlaybackStateListener(playbackView);
        // The SDK's process-wide singleton, so stop and state queries here act on whatever it is
        // currently streaming.
        streamingContext = NvsStreamingContext.getInstance();
        showEditMenu(getSelection());
    }

    /**
     * Turns a start and a duration into an absolute range: start 2000000 with duration 1000000
     * plays from 2000000 to 3000000.
     */
    private void playPreviewRange(PreviewTimelineEvent event) {
        long start = event.startTime;
        playRange(start, event.duration + start);
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    public void setLoopEnabled(boolean flag) {
        this.loopEnabled = flag;
    }

    public void stopStreaming() {
        if (this.streamingContext != null) {
            this.streamingContext.stop();
        }
    }

    @Override
    public NvsTimeline getTimeline() {
        return this.compositor.timeline;
    }

    @Override
    public NvsVideoTrack getVideoTrack() {
        return this.compositor.videoTrack;
    }

    /**
     * Releases the compositor, stops and removes the timeline, and clears all three callbacks so
     * the shared context no longer calls this handler; any exception is logged and swallowed so
     * teardown still returns normally.
     */
    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        try {
            // With no built timeline the whole block is skipped and the callbacks stay set.
            if (streamingContext != null && getTimeline() != null) {
                compositor.release();
                streamingContext.stop();
                streamingContext.removeTimeline(getTimeline());
                streamingContext.setStreamingEngineCallback(null);
                streamingContext.setPlaybackCallback2(null);
                streamingContext.setPlaybackCallback(null);
                liveWindow.setOnClickListener(null);
                streamingContext.clearCachedResources(false);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    public Compositor getEditor() {
        return this.compositor;
    }

    private void onFrameUpdate() { }

    /**
     * Any seek clears the stopped flag, so a later toggle plays from the seek point unless that
     * point is at or past the end.
     */
    @Override
    public void seek(long position, int mode, boolean immediate) {
        super.seek(position, mode, immediate);
        setStopped(false);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof PreviewTimelineEvent) {
            PreviewTimelineEvent previewEvent = (PreviewTimelineEvent) event;
            setPreviewing(true);
            // previewing is set at once, but the range only starts 250 ms later on the main
            // thread.
            MainThreadHelper.getInstance().runOnMainDelayed(() -> playPreviewRange(previewEvent), 250L);
        } else if (event instanceof SelectedAsset) {
            refreshThumbnails();
        } else if (event instanceof RefreshTransViewEvent) {
            timeline.updateSeparatorImages();
        }
    }

    /**
     * Runs once from the constructor and again on each menu change, registering this handler each
     * time.
     */
    @Override
    public void showEditMenu(SelectedAsset selected) {
        super.showEditMenu(selected);
        compositor.setStreamingEngineCallback(this);
        compositor.setPlaybackCallback2(this);
        compositor.setPlaybackCallback(this);
    }

    /**
     * Does nothing without assets. A nonzero setting takes its ratio from the preset resolution;
     * zero uses the first asset's own width over height. The container is then resized to the
     * canvas the composition computes, text is rescaled, and the player seeks to the current
     * position.
     */
    public void applyCanvasRatio(int resolutionSetting, boolean restart) {
        if (getComposition2() == null || getComposition2().getAssets().isEmpty()) {
            return;
        }
        recordEdit("");
        if (resolutionSetting != 0) {
            NvsVideoResolution videoRes = KeyframeEditor.resolutionFor(resolutionSetting);
            // The double cast keeps the fraction: 1080 by 1920 gives 0.5625.
            getComposition2().customRatio = (double) videoRes.imageWidth / videoRes.imageHeight;
        } else {
            // The float cast avoids integer division of the two dimensions.
            getComposition2().customRatio = (float) getComposition2().getAssets().get(0).getDimension().getWidth()
                    / getComposition2().getAssets().get(0).getDimension().getHeight();
        }

        // Fits the chosen ratio inside the canvas bounds given at construction.
        Size resultSize = getComposition2().getEditCanvasSize(canvasSize.getWidth(), canvasSize.getHeight());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        layoutParams.height = resultSize.getHeight();
        layoutParams.width = resultSize.getWidth();
        containerLayout.setLayoutParams(layoutParams);

        // Rescale text so it keeps its size relative to the new canvas width
        for (VideoTextEntity textEntity : getComposition2().videoTextEntities) {
            // Must run before the new preview size is stored below, since it multiplies by the old
            // width and divides by the new one: 10 percent with width 1080 going to 720 becomes 15
            // percent.
            textEntity.setFontSizeInPercent(textEntity.getFontSizeInPercent() * getComposition2().getVideoPreviewSize().getWidth()
                    / resultSize.getWidth());
        }
        getEditor().setSize(resultSize);
        getComposition2().setVideoPreviewSize(resultSize);
        if (restart) {
            getEditor().restart();
        }
        // Seeking to the unchanged position makes the resized window redraw the same frame.
        seekTo(streamingContext.getTimelineCurrentPosition(getTimeline()), 0);
    }

    /**
     * Stops if playing; otherwise plays from the current time to the end. It rewinds to zero when
     * the current time is at or past the end, or when a stop left at most 200000 microseconds:
     * with duration 10000000 and a stop at 9900000, the gap of 100000 restarts at 0.
     */
    public void togglePlayback() {
        if (getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            stopStreaming();
            return;
        }

        if (getTimeline() == null) {
            return;
        }

        long from = getCurrentTime();
        long to = getDuration2();
        if (from >= to) {
            from = 0;
        }
        // After a stop close to the end, restart from the beginning
        if (to - from <= 200000L && playbackStopped) {
            from = 0;
        }
        playRange(from, to);
        setStopped(false);
    }

    public List<BaseEditHandler<?>> getHandlers() {
        return childHandlers;
    }

    public int getEngineState() {
        return streamingContext.getStreamingEngineState();
    }

    /**
     * Falls back to 1000 when no timeline exists, so callers never get zero from this path.
     */
    public long getDuration2() {
        if (getTimeline() != null) {
            return getTimeline().getDuration();
        }
        return 1000L;
    }

    /**
     * Compares exact runtime classes, so a subclass of clz does not match; returns the first
     * match, or null.
     */
    public <T extends BaseEditHandler<?>> T findHandler(Class<T> clz) {
        for (BaseEditHandler<?> handler : childHandlers) {
            if (handler.getClass() == clz) {
                return (T) handler;
            }
        }
        return null;
    }

    public void stopIfPlaying() {
        if (getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            stopStreaming();
        }
    }

    /**
     * Unlike togglePlayback, reads the position from the streaming context and ignores the stopped
     * flag; only a position at or past the end rewinds to zero.
     */
    public void resumePlayback() {
        if (getEngineState() != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            if (getTimeline() == null) {
                return;
            }
            long timelinePos = streamingContext.getTimelineCurrentPosition(getTimeline());
            long duration = getTimeline().getDuration();
            if (timelinePos >= duration) {
                timelinePos = 0L;
            }
            playRange(timelinePos, duration);
        }
    }

    public void playRange(long from, long to) {
        streamingContext.playbackTimeline(this.getTimeline(), from, to,
                1, true, 0);
    }

    /**
     * The reset event is posted before the compositor takes the new composition.
     */
    public void setComposition(TemplateMediaAssetsComposition composition) {
        getEventBus().post(new ResetCompositionEvent(composition));
        compositor.setComposition(composition);
    }

    public void setStopped(boolean stopped) {
        playbackStopped = stopped;
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline timeline) {
        lastFramePosition = streamingContext.getTimelineCurrentPosition(timeline);
    }

    /**
     * Notifies the view first. Restarting from zero needs looping on, no preview, and a position
     * within 500000 of the duration: with duration 10000000, an end at 9600000 loops, since
     * 9600000 plus 500000 reaches it. A finished preview instead clears its flag and posts a
     * PauseEvent.
     */
    @Override
    public void onPlaybackEOF(NvsTimeline timeline) {
        if (playbackListener != null) {
            playbackListener.onPlaybackEnded();
        }

        if (loopEnabled && !previewing && streamingContext.getTimelineCurrentPosition(timeline) + 500000L >= timeline.getDuration()) {
            streamingContext.playbackTimeline(timeline, 0L, -1L, 1, true, 0);
        }

        if (previewing) {
            setPreviewing(false);
            getEventBus().post(new PauseEvent());
        }
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline timeline) { }

    @Override
    public void onPlaybackStopped(NvsTimeline timeline) {
        setStopped(true);
        if (playbackListener != null) {
            playbackListener.onPlaybackPaused();
        }
    }

    /**
     * Each tick updates the view, the shared current time and the timeline scroll, in that order.
     */
    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long timestamp) {
        if (playbackListener != null) {
            playbackListener.onPositionChanged(timestamp, timeline.getDuration());
        }

        editState.setCurrentTime(timestamp);
        scrollToTime(timestamp);
        onFrameUpdate();
    }

    /**
     * Every state other than playback counts as paused; with no listener set nothing happens, and
     * no events are posted either.
     */
    @Override
    public void onStreamingEngineStateChanged(int state) {
        if (playbackListener != null) {
            if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                setPlaybackEnabled(false);
                playbackListener.onPlaybackStarted();
                getEventBus().post(new StartEvent());
            } else {
                setPlaybackEnabled(true);
                playbackListener.onPlaybackPaused();
                getEventBus().post(new PauseEvent());
            }
        }
    }
}
