/*
 * Plays the text video preview on the streaming engine as a toggle that stops playback or plays to
 * the end, restarting from zero when the playhead sits at the end. It keeps the playhead where it
 * is instead of seeking to the start, applies text effects only to the composition's cover text
 * entities, and exposes the full timeline as the preview range.
 */
package com.aldatro.video.ui.TextVideo;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;

public class TextVideoPreviewController extends TemplateTimelineController {

    public TextVideoPreviewController(
            JFTBaseActivity activity,
            TemplateMediaAssetsComposition comp,
            NvsLiveWindowExt liveWindow,
            RelativeLayout editingContainer,
            Size previewSize) {
        super(activity, comp, liveWindow, editingContainer, previewSize);
    }

    @Override
    public void togglePlayback() {
        // While the engine plays, a toggle stops streaming instead of starting playback.
        if (getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            stopStreaming();
            return;
        }
        // Without a timeline there is nothing to measure or play, so the toggle does nothing.
        if (this.timeline == null) return;
        long currentPos = streamingContext.getTimelineCurrentPosition(this.timeline);
        long duration = this.timeline.getDuration();
        // Restart from the beginning when the playhead is at the end
        if (Math.abs(currentPos - duration) <= 100000) {
            playRange(0, duration);
        } else {
            playRange(currentPos, duration);
        }
    }

    @Override
    protected void seekToStart() {
    }

    @Override
    public void updateTextEffect(VideoTextEntity entity) {
        // Entities not in coverVideoTextEntities are ignored, so only cover text gets its effect
        // redrawn.
        if (!this.composition.coverVideoTextEntities.contains(entity)) return;
        super.updateTextEffect(entity);
    }

    /** The whole timeline, from 0 to its duration. */
    public TimeRange getPreviewRange() {
        return TimeRange.fromMicrosecond(0L, timeline == null ? 0L : timeline.getDuration());
    }
}
