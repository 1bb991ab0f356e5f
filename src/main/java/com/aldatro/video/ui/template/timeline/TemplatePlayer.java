/*
 * Adapts the streaming SDK's playback and engine callbacks for a template preview. Each callback
 * goes to an externally set SDK callback when one is present, and only otherwise becomes a simpler
 * PlaybackStateListener event. At end of stream, with no external callback set, it also restarts
 * playback from the start while looping is on. The constructor takes the shared streaming context,
 * sets the live window's fill mode, and makes sure alpha_empty.mp4 exists beside the composition's
 * editor directory. The class also converts hex colours to NvsColor and seconds to microseconds.
 */
package com.aldatro.video.ui.template.timeline;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Size;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import java.io.File;

public class TemplatePlayer implements NvsStreamingContext.PlaybackCallback , NvsStreamingContext.PlaybackCallback2, NvsStreamingContext.StreamingEngineCallback {

    public TemplateMediaAssetsComposition composition;
    protected JFTBaseActivity activity;
    protected NvsLiveWindowExt liveWindow;
    protected NvsStreamingContext streamingContext;
    /**
     * Default 720×720 size, replaced through setSize.
     */
    protected Size size = new Size(720, 720);
    protected PlaybackStateListener stateListener;
    /**
     * On by default, so reaching the end of the timeline restarts playback unless
     * setLooping(false) was called.
     */
    private boolean looping = true;
    protected RelativeLayout container;
    private final static String logTag = "d0";
    private NvsStreamingContext.PlaybackCallback playbackCallback;
    private NvsStreamingContext.PlaybackCallback2 playbackCallback2;
    private NvsStreamingContext.StreamingEngineCallback streamingEngineCallback;

    public TemplatePlayer(JFTBaseActivity activity, TemplateMediaAssetsComposition composition, NvsLiveWindowExt liveWindow, RelativeLayout container) {
        this.activity = activity;
        this.liveWindow = liveWindow;
        this.composition = composition;
        this.container = container;
        if (liveWindow != null) {
            liveWindow.setFillMode(1);
        }
        streamingContext = NvsStreamingContext.getInstance();
        prepareEmptyMedia(activity);
    }

    public interface PlaybackStateListener {
        void onPositionChanged(long position, long duration);

        void onPlaybackEnded();

        void onPlaybackPaused();

        void onPlaybackStarted();
    }

    /**
     * Null or empty input returns null, and Color.parseColor throws for malformed strings. Each
     * channel is masked, shifted and scaled to the range 0–1; the unsigned shift keeps alpha from
     * turning negative. For example, "#80FF0000" gives a≈0.502, r=1, g=0, b=0, and a six-digit
     * colour gets a=1.
     */
    public static NvsColor parseNvsColor(String hexColor) {
        if (hexColor == null || hexColor.isEmpty()) return null;

        NvsColor nvsColor = new NvsColor(1f, 1f, 1f, 1f);
        int color = Color.parseColor(hexColor);
        nvsColor.a = ((color & 0xFF000000) >>> 24) / 255f;
        nvsColor.r = ((color & 0x00FF0000) >> 16) / 255f;
        nvsColor.g = ((color & 0x0000FF00) >> 8) / 255f;
        nvsColor.b = (color & 0x000000FF) / 255f;
        return nvsColor;
    }

    /**
     * If alpha_empty.mp4 is missing from the parent of the editor directory, the "empty" assets
     * are copied there. Any exception, including a null composition, is logged and not rethrown,
     * so construction always finishes.
     */
    public void prepareEmptyMedia(JFTBaseActivity activity) {
        try {
            if (!TextUtils.isEmpty(composition.editorDirectory)) {
                String emptyFilePath = new File(composition.editorDirectory).getParent() + File.separator + "alpha_empty.mp4";
                if (!new File(emptyFilePath).exists()) {
                    MediaUtils2.copyAssets(activity, "empty", new File(composition.editorDirectory).getParent());
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    public Size getSize() {
        return size;
    }

    public void setPlaybackStateListener(PlaybackStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Writes the same field as setPlaybackStateListener, so whichever is called last wins.
     */
    public void setStateListener(PlaybackStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setPlaybackCallback(NvsStreamingContext.PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    public void setPlaybackCallback2(NvsStreamingContext.PlaybackCallback2 playbackCallback2) {
        this.playbackCallback2 = playbackCallback2;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setStreamingEngineCallback(NvsStreamingContext.StreamingEngineCallback callback){
        this.streamingEngineCallback = callback;
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {
        if (streamingEngineCallback != null){
            streamingEngineCallback.onFirstVideoFramePresented(nvsTimeline);
        }
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {

    }

    /**
     * A set playbackCallback takes over completely: no listener event is sent and looping is
     * skipped. Otherwise the listener hears the end, and looping replays the same timeline from
     * position 0.
     */
    @Override
    public void onPlaybackEOF(NvsTimeline timeline) {
        if (playbackCallback!=null){
            playbackCallback.onPlaybackEOF(timeline);
            return;
        }
        if (stateListener != null) {
            stateListener.onPlaybackEnded();
        }
        if (looping && streamingContext != null) {
            streamingContext.playbackTimeline(timeline, 0, -1, 1, true, 0);
        }
    }

    /**
     * A set playbackCallback replaces the listener's paused event.
     */
    @Override
    public void onPlaybackStopped(NvsTimeline timeline) {
        if (playbackCallback!=null){
            playbackCallback.onPlaybackStopped(timeline);
            return;
        }
        if (stateListener != null) {
            stateListener.onPlaybackPaused();
        }
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long position) {
        if (playbackCallback2 != null) {
            playbackCallback2.onPlaybackTimelinePosition(timeline, position);
            return;
        }
        if (stateListener != null) {
            stateListener.onPositionChanged(position, timeline.getDuration());
        }
    }

    @Override
    public void onStreamingEngineStateChanged(int state) {
        if(streamingEngineCallback != null){
            streamingEngineCallback.onStreamingEngineStateChanged(state);
            return;
        }
        if (stateListener != null) {
            // Only the playback state calls onPlaybackStarted; every other state calls onPlaybackPaused.
            if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                stateListener.onPlaybackStarted();
            } else {
                stateListener.onPlaybackPaused();
            }
        }
    }

    /**
     * Converts seconds to microseconds and truncates toward zero, so 1.5 becomes 1,500,000 and
     * 0.0000015 becomes 1.
     */
    public long toMicroseconds(double time) {
        return (long) (time * 1000000);
    }

}
