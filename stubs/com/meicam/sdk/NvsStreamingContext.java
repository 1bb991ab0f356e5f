/*
 * Stand-in for com.meicam.sdk.NvsStreamingContext of the Meishe (NvStreaming) video SDK, which ships only
 * as a vendor jar with native code. The engine's entry point: makes timelines, reads media file info,
 * plays, seeks and compiles timelines. It renders no pixels: playback advances the position on the main
 * looper in 40 ms steps and reports it; seeking reports the new position; compiling reports progress and
 * writes, with the served FFmpeg, a file of the requested type as long as the compiled range (black frames of
 * the timeline's size and rate, and silence; silence alone for an audio type) before reporting the end.
 * Callbacks arrive on the main thread, as the engine's do.
 */
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class NvsStreamingContext {
    static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    static final int STREAMING_ENGINE_STATE_COMPILE = 5;
    static final long PLAYBACK_STEP = 40000;
    static final int COMPILE_ERROR_CANCELED = 1;
    static final int COMPILE_ERROR_WRITE = 2;

    private static NvsStreamingContext instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STREAMING_ENGINE_STATE_STOPPED;
    /** The timeline being played or compiled. */
    private NvsTimeline activeTimeline;
    private long playbackEnd;
    private int compileProgress;
    private String compilePath;
    private long compileDuration;
    private int customCompileVideoHeight;
    private Hashtable<String, Object> compileConfigurations;
    private float audioOutputDeviceVolume = 1;
    private CompileCallback compileCallback;
    private CompileCallback3 compileCallback3;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private StreamingEngineCallback streamingEngineCallback;
    private SeekingCallback seekingCallback;
    private HardwareErrorCallback hardwareErrorCallback;
    private final Runnable playbackStep = this::stepPlayback;
    private final Runnable compileStep = this::stepCompile;

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface CompileCallback3 {
        void onCompileCompleted(NvsTimeline timeline, boolean isHardwareEncoder, int errorType, String errorString, int flags);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    public interface SeekingCallback {
        void onSeekingTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface HardwareErrorCallback {
        void onHardwareError(int errorType, String stringInfo);
    }

    /** The engine (made on first use: the app starts it with no licence). */
    public static synchronized NvsStreamingContext getInstance() {
        if (instance == null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        if (videoRes == null || fps == null || audioRes == null) {
            return null;
        }
        return new NvsTimeline(videoRes, fps, audioRes);
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == null) {
            return false;
        }
        if (timeline == activeTimeline) {
            stop();
        }
        return true;
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        return timeline != null && liveWindow != null;
    }

    public boolean connectTimelineWithLiveWindowExt(NvsTimeline timeline, NvsLiveWindowExt liveWindow) {
        return timeline != null && liveWindow != null;
    }

    public NvsAVFileInfo getAVFileInfo(String path) {
        return NvsAVFileInfo.read(path);
    }

    /** The keyframe interval in frames; 0, "not found", since the stand-in decodes nothing. */
    public int detectVideoFileKeyframeInterval(String path) {
        return 0;
    }

    public void clearCachedResources(boolean asynchronous) {
        // Nothing is cached: no media is decoded.
    }

    public void setAudioOutputDeviceVolume(float volume) {
        this.audioOutputDeviceVolume = volume;
    }

    public int getStreamingEngineState() {
        return state;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == null ? 0 : timeline.position;
    }

    public void setCompileCallback(CompileCallback callback) {
        this.compileCallback = callback;
    }

    public void setCompileCallback3(CompileCallback3 callback) {
        this.compileCallback3 = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        this.playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        this.playbackCallback2 = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        this.streamingEngineCallback = callback;
    }

    public void setSeekingCallback(SeekingCallback callback) {
        this.seekingCallback = callback;
    }

    public void setHardwareErrorCallback(HardwareErrorCallback callback) {
        this.hardwareErrorCallback = callback;
    }

    public void setCustomCompileVideoHeight(int height) {
        this.customCompileVideoHeight = height;
    }

    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        this.compileConfigurations = configurations;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        StreamingEngineCallback callback = streamingEngineCallback;
        if (callback != null) {
            handler.post(() -> callback.onStreamingEngineStateChanged(newState));
        }
    }

    /** Plays from start to end (end below 0: to the timeline's end). */
    public boolean playbackTimeline(NvsTimeline timeline, long start, long end, int videoSizeMode, boolean preload, int flags) {
        if (timeline == null) {
            return false;
        }
        long duration = timeline.getDuration();
        if (end < 0 || end > duration) {
            end = duration;
        }
        start = Math.max(0, start);
        if (start >= end) {
            return false;
        }
        stop();
        activeTimeline = timeline;
        playbackEnd = end;
        timeline.position = start;
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        if (preload && playbackCallback != null) {
            PlaybackCallback callback = playbackCallback;
            handler.post(() -> callback.onPlaybackPreloadingCompletion(timeline));
        }
        presentFirstFrame(timeline);
        handler.postDelayed(playbackStep, PLAYBACK_STEP / 1000);
        return true;
    }

    private void presentFirstFrame(NvsTimeline timeline) {
        StreamingEngineCallback callback = streamingEngineCallback;
        if (callback != null) {
            handler.post(() -> callback.onFirstVideoFramePresented(timeline));
        }
    }

    private void stepPlayback() {
        NvsTimeline timeline = activeTimeline;
        if (state != STREAMING_ENGINE_STATE_PLAYBACK || timeline == null) {
            return;
        }
        timeline.position = Math.min(playbackEnd, timeline.position + PLAYBACK_STEP);
        if (playbackCallback2 != null) {
            playbackCallback2.onPlaybackTimelinePosition(timeline, timeline.position);
        }
        if (timeline.position < playbackEnd) {
            handler.postDelayed(playbackStep, PLAYBACK_STEP / 1000);
            return;
        }
        activeTimeline = null;
        setState(STREAMING_ENGINE_STATE_STOPPED);
        PlaybackCallback callback = playbackCallback;
        if (callback != null) {
            handler.post(() -> callback.onPlaybackEOF(timeline));
        }
    }

    /** Shows the frame at timestamp: stops what plays and reports the new position. */
    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null) {
            return false;
        }
        if (state == STREAMING_ENGINE_STATE_PLAYBACK) {
            stop();
        }
        long position = Math.max(0, Math.min(timestamp, timeline.getDuration()));
        timeline.position = position;
        SeekingCallback callback = seekingCallback;
        if (callback != null) {
            handler.post(() -> callback.onSeekingTimelinePosition(timeline, position));
        }
        presentFirstFrame(timeline);
        return true;
    }

    public void stop() {
        stop(0);
    }

    /** Stops playback or compiling (flags say how to wait; it stops at once); a stopped compile reports failure and leaves no file. */
    public void stop(int flags) {
        NvsTimeline timeline = activeTimeline;
        int oldState = state;
        handler.removeCallbacks(playbackStep);
        handler.removeCallbacks(compileStep);
        activeTimeline = null;
        setState(STREAMING_ENGINE_STATE_STOPPED);
        if (timeline == null) {
            return;
        }
        if (oldState == STREAMING_ENGINE_STATE_PLAYBACK && playbackCallback != null) {
            PlaybackCallback callback = playbackCallback;
            handler.post(() -> callback.onPlaybackStopped(timeline));
        } else if (oldState == STREAMING_ENGINE_STATE_COMPILE) {
            compileEnded(timeline, COMPILE_ERROR_CANCELED, "canceled");
        }
    }

    /** The frame at a timeline position, as big as the timeline (times proxyScale); nothing is drawn. */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long timestamp, NvsRational proxyScale) {
        if (timeline == null) {
            return null;
        }
        int num = proxyScale == null ? 1 : proxyScale.num;
        int den = proxyScale == null || proxyScale.den == 0 ? 1 : proxyScale.den;
        int width = Math.max(1, timeline.videoRes.imageWidth * num / den);
        int height = Math.max(1, timeline.videoRes.imageHeight * num / den);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Compiles the range of a timeline to outputPath: reports progress on the main looper, then writes
     * the file and reports the end (or the failure to write it).
     */
    public boolean compileTimeline(NvsTimeline timeline, long startTime, long endTime, String outputPath,
                                   int videoResolutionGrade, int videoBitrateGrade, int flags) {
        if (timeline == null || outputPath == null || outputPath.isEmpty() || endTime <= startTime) {
            return false;
        }
        stop();
        activeTimeline = timeline;
        compilePath = outputPath;
        compileDuration = endTime - startTime;
        compileProgress = 0;
        setState(STREAMING_ENGINE_STATE_COMPILE);
        handler.post(compileStep);
        return true;
    }

    private void stepCompile() {
        NvsTimeline timeline = activeTimeline;
        if (state != STREAMING_ENGINE_STATE_COMPILE || timeline == null) {
            return;
        }
        if (compileCallback != null) {
            compileCallback.onCompileProgress(timeline, compileProgress);
        }
        if (compileProgress < 100) {
            compileProgress += 20;
            handler.postDelayed(compileStep, PLAYBACK_STEP / 1000);
            return;
        }
        activeTimeline = null;
        setState(STREAMING_ENGINE_STATE_STOPPED);
        try {
            writeBlank(compilePath, timeline, compileDuration);
            compileEnded(timeline, 0, "");
        } catch (IOException e) {
            compileEnded(timeline, COMPILE_ERROR_WRITE, String.valueOf(e.getMessage()));
        }
    }

    private void compileEnded(NvsTimeline timeline, int errorType, String errorString) {
        CompileCallback callback = compileCallback;
        CompileCallback3 callback3 = compileCallback3;
        handler.post(() -> {
            if (callback != null) {
                if (errorType == 0) {
                    callback.onCompileFinished(timeline);
                } else {
                    callback.onCompileFailed(timeline);
                }
            }
            if (callback3 != null) {
                callback3.onCompileCompleted(timeline, false, errorType, errorString, 0);
            }
        });
    }

    /** A file of the type the path names, as long as durationUs: the timeline's size and rate in black and silence. */
    private static void writeBlank(String path, NvsTimeline timeline, long durationUs) throws IOException {
        int sampleRate = timeline.audioRes.sampleRate > 0 ? timeline.audioRes.sampleRate : 44100;
        List<String> args = new ArrayList<>(Arrays.asList("-y", "-f", "lavfi", "-i", "anullsrc=r=" + sampleRate));
        if (!NvsAVFileInfo.isAudioName(path.toLowerCase(Locale.ROOT))) {
            NvsRational fps = timeline.fps.num > 0 && timeline.fps.den > 0 ? timeline.fps : new NvsRational(25, 1);
            args.addAll(Arrays.asList("-f", "lavfi", "-i", String.format(Locale.ROOT, "color=c=black:s=%dx%d:r=%d/%d",
                    Math.max(2, timeline.videoRes.imageWidth & ~1), Math.max(2, timeline.videoRes.imageHeight & ~1),
                    fps.num, fps.den), "-pix_fmt", "yuv420p", "-preset", "ultrafast"));
        }
        args.addAll(Arrays.asList("-t", String.format(Locale.ROOT, "%.6f", durationUs / 1e6), path));
        if (FFmpegPrograms.run(org.bytedeco.ffmpeg.ffmpeg.class, args.toArray(new String[0])) == null) {
            throw new IOException("ffmpeg wrote no " + path);
        }
    }
}
