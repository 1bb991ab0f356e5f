package com.aldatro.video.ui.template;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.meicam.sdk.NvsLiveWindowExt;

/**
 * A timeline controller that refreshes by seeking to where playback already is.
 */
public class TemplatePlayer extends TemplateTimelineController {

    public TemplatePlayer(JFTBaseActivity activity, TemplateMediaAssetsComposition mediaAssetsComposition, NvsLiveWindowExt liveWindowExt, RelativeLayout rlVideo, Size videoResolution) {
        super(activity, mediaAssetsComposition, liveWindowExt, rlVideo, videoResolution);

    }

    /** Stops playback where it is. */
    public void pause() {
        stopStreaming();
    }

    /** Plays on from the current position unless already playing. */
    public void resume() {
        if (!isPlaying()) {
            togglePlayback();
        }
    }

    /** Shows the asset in the preview: playback stops on the asset's first frame. */
    public void selectAsset(MediaAsset asset) {
        pause();
        seekToAsset(asset);
    }

    @Override
    public void refreshTimeline() {
        // Seeking to the current position redraws with the latest timeline state without moving
        // the playhead.
        scheduleSeek(getCurrentPosition(), 0);
    }
}
