/*
 * Stand-in for com.meicam.sdk.NvsVideoTrack of the Meishe video SDK (vendor jar with native code): a
 * track of video and image clips, with its transitions and its own fx over timeline ranges.
 */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoTrack extends NvsTrack {
    final List<NvsTrackVideoFx> trackFxs = new ArrayList<>();

    NvsVideoTrack(NvsTimeline timeline) {
        super(timeline);
    }

    @Override
    NvsClip newClip(String filePath, NvsAVFileInfo info, long trimIn, long trimOut) {
        return new NvsVideoClip(this, filePath, info, trimIn, trimOut);
    }

    @Override
    NvsFx newTransition(String builtinName, NvsCustomVideoFx.Renderer renderer) {
        return new NvsVideoTransition(builtinName, renderer);
    }

    @Override
    public int getIndex() {
        return timeline.videoTracks.indexOf(this);
    }

    @Override
    public NvsVideoClip getClipByIndex(int clipIndex) {
        return (NvsVideoClip) super.getClipByIndex(clipIndex);
    }

    /** The clip shown at a timeline position, or null in a gap or past the end. */
    public NvsVideoClip getClipByTimelinePosition(long timelinePos) {
        for (NvsClip clip : clips) {
            if (clip.inPoint <= timelinePos && timelinePos < clip.outPoint) {
                return (NvsVideoClip) clip;
            }
        }
        return null;
    }

    @Override
    public NvsVideoClip appendClip(String filePath) {
        return (NvsVideoClip) super.appendClip(filePath);
    }

    @Override
    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        return (NvsVideoClip) super.appendClip(filePath, trimIn, trimOut);
    }

    @Override
    public NvsVideoClip insertClip(String filePath, int clipIndex) {
        return (NvsVideoClip) super.insertClip(filePath, clipIndex);
    }

    @Override
    public NvsVideoClip insertClip(String filePath, long trimIn, long trimOut, int clipIndex) {
        return (NvsVideoClip) super.insertClip(filePath, trimIn, trimOut, clipIndex);
    }

    @Override
    public NvsVideoClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        return (NvsVideoClip) super.addClip(filePath, inPoint, trimIn, trimOut);
    }

    /** Appends a clip that shows another timeline, as long as that timeline. */
    public NvsVideoClip appendTimelineClip(NvsTimeline source) {
        long duration = source == null ? 0 : source.getDuration();
        if (duration <= 0) {
            return null;
        }
        NvsAVFileInfo info = new NvsAVFileInfo();
        info.avFileType = NvsAVFileInfo.AV_FILE_TYPE_AUDIOVIDEO;
        info.duration = duration;
        NvsVideoClip clip = new NvsVideoClip(this, null, info, 0, duration);
        clip.sourceTimeline = source;
        return (NvsVideoClip) insertAt(clip, clips.size());
    }

    @Override
    public NvsVideoTransition setBuiltinTransition(int srcClipIndex, String transitionName) {
        return (NvsVideoTransition) super.setBuiltinTransition(srcClipIndex, transitionName);
    }

    public NvsVideoTransition setCustomVideoTransition(int srcClipIndex, NvsCustomVideoFx.Renderer renderer) {
        return (NvsVideoTransition) setTransition(srcClipIndex, renderer == null ? null : newTransition(null, renderer));
    }

    public NvsVideoTransition getTransitionBySourceClipIndex(int srcClipIndex) {
        NvsClip clip = getClipByIndex(srcClipIndex);
        return clip == null ? null : (NvsVideoTransition) clip.transition;
    }

    /** An fx of the app's renderer over a range of this track, from inPoint for duration. */
    public NvsTrackVideoFx addCustomTrackVideoFx(long inPoint, long duration, NvsCustomVideoFx.Renderer renderer) {
        if (duration <= 0 || renderer == null) {
            return null;
        }
        NvsTrackVideoFx fx = new NvsTrackVideoFx(this, renderer, inPoint, inPoint + duration);
        trackFxs.add(fx);
        return fx;
    }

    /** Removes a track fx; returns the one after it, or null. */
    public NvsTrackVideoFx removeTrackVideoFx(NvsTrackVideoFx fx) {
        int index = trackFxs.indexOf(fx);
        if (index < 0) {
            return null;
        }
        trackFxs.remove(index);
        return index < trackFxs.size() ? trackFxs.get(index) : null;
    }

    /** The track fx that cover a timeline position. */
    public List<NvsTrackVideoFx> getTrackVideoFxByPosition(long timelinePos) {
        List<NvsTrackVideoFx> result = new ArrayList<>();
        for (NvsTrackVideoFx fx : trackFxs) {
            if (fx.inPoint <= timelinePos && timelinePos < fx.outPoint) {
                result.add(fx);
            }
        }
        return result;
    }
}
