/*
 * Stand-in for com.meicam.sdk.NvsTimeline of the Meishe (NvStreaming) video SDK, which ships only as a
 * vendor jar with native code. A timeline holds its video and audio tracks and its timeline fx (ordered
 * by in point); its duration is that of its longest video track. Nothing is rendered.
 */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NvsTimeline extends NvsObject {
    final NvsVideoResolution videoRes;
    final NvsRational fps;
    final NvsAudioResolution audioRes;
    final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    final List<NvsTimelineVideoFx> fxs = new ArrayList<>();
    /** Where playback or the last seek left this timeline. */
    long position;

    NvsTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        this.videoRes = videoRes;
        this.fps = fps;
        this.audioRes = audioRes;
    }

    public long getDuration() {
        long duration = 0;
        for (NvsVideoTrack track : videoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsRational getVideoFps() {
        return fps;
    }

    public NvsAudioResolution getAudioRes() {
        return audioRes;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack(this);
        videoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack(this);
        audioTracks.add(track);
        return track;
    }

    public int videoTrackCount() {
        return videoTracks.size();
    }

    public int audioTrackCount() {
        return audioTracks.size();
    }

    public NvsVideoTrack getVideoTrackByIndex(int trackIndex) {
        return trackIndex >= 0 && trackIndex < videoTracks.size() ? videoTracks.get(trackIndex) : null;
    }

    public NvsAudioTrack getAudioTrackByIndex(int trackIndex) {
        return trackIndex >= 0 && trackIndex < audioTracks.size() ? audioTracks.get(trackIndex) : null;
    }

    public boolean removeVideoTrack(int trackIndex) {
        if (trackIndex < 0 || trackIndex >= videoTracks.size()) {
            return false;
        }
        videoTracks.remove(trackIndex);
        return true;
    }

    public boolean removeAudioTrack(int trackIndex) {
        if (trackIndex < 0 || trackIndex >= audioTracks.size()) {
            return false;
        }
        audioTracks.remove(trackIndex);
        return true;
    }

    /** An fx of the app's renderer over a range of the timeline, from inPoint for duration. */
    public NvsTimelineVideoFx addCustomTimelineVideoFx(long inPoint, long duration, NvsCustomVideoFx.Renderer renderer) {
        if (duration <= 0 || renderer == null) {
            return null;
        }
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx(this, null, renderer, Math.max(0, inPoint), Math.max(0, inPoint) + duration);
        fxs.add(fx);
        sortFx();
        return fx;
    }

    void sortFx() {
        fxs.sort(Comparator.comparingLong(fx -> fx.inPoint));
    }

    public NvsTimelineVideoFx getFirstTimelineVideoFx() {
        return fxs.isEmpty() ? null : fxs.get(0);
    }

    /** The timeline fx that cover a timeline position. */
    public List<NvsTimelineVideoFx> getTimelineVideoFxByTimelinePosition(long timelinePos) {
        List<NvsTimelineVideoFx> result = new ArrayList<>();
        for (NvsTimelineVideoFx fx : fxs) {
            if (fx.inPoint <= timelinePos && timelinePos < fx.outPoint) {
                result.add(fx);
            }
        }
        return result;
    }

    /** Removes a timeline fx; returns the one after it, or null. */
    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx fx) {
        int index = fxs.indexOf(fx);
        if (index < 0) {
            return null;
        }
        fxs.remove(index);
        return index < fxs.size() ? fxs.get(index) : null;
    }
}
