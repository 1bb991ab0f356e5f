/*
 * Stand-in for com.meicam.sdk.NvsTrack of the Meishe (NvStreaming) video SDK, which ships only as a vendor
 * jar with native code. A track keeps its clips in timeline order; appending, inserting, removing,
 * moving, splitting and re-timing clips move the later clips as the engine does. Times in microseconds.
 */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class NvsTrack extends NvsObject {
    final NvsTimeline timeline;
    final List<NvsClip> clips = new ArrayList<>();

    NvsTrack(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    abstract NvsClip newClip(String filePath, NvsAVFileInfo info, long trimIn, long trimOut);

    abstract NvsFx newTransition(String builtinName, NvsCustomVideoFx.Renderer renderer);

    public abstract int getIndex();

    public int getClipCount() {
        return clips.size();
    }

    public NvsClip getClipByIndex(int clipIndex) {
        return clipIndex >= 0 && clipIndex < clips.size() ? clips.get(clipIndex) : null;
    }

    public long getDuration() {
        return clips.isEmpty() ? 0 : clips.get(clips.size() - 1).outPoint;
    }

    /** A clip of the file between trimIn and trimOut (a trimOut of 0 or less: to the file's end). */
    NvsClip makeClip(String filePath, long trimIn, long trimOut) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info == null) {
            return null;
        }
        if (trimOut <= 0 || (info.avFileType != NvsAVFileInfo.AV_FILE_TYPE_IMAGE && trimOut > info.duration)) {
            trimOut = info.duration;
        }
        trimIn = Math.max(0, trimIn);
        if (trimIn >= trimOut) {
            return null;
        }
        return newClip(filePath, info, trimIn, trimOut);
    }

    /** Puts a clip at a list index, starting where the clip now at that index starts; later clips move on. */
    NvsClip insertAt(NvsClip clip, int index) {
        if (clip == null) {
            return null;
        }
        index = Math.max(0, Math.min(index, clips.size()));
        long in = index < clips.size() ? clips.get(index).inPoint : getDuration();
        clip.track = this;
        clip.inPoint = in;
        clip.outPoint = in + clip.length();
        long shift = clip.outPoint - in;
        for (int i = index; i < clips.size(); i++) {
            clips.get(i).inPoint += shift;
            clips.get(i).outPoint += shift;
        }
        clips.add(index, clip);
        return clip;
    }

    /** Moves the clips after the given one by delta. */
    void shiftAfter(NvsClip clip, long delta) {
        if (delta == 0) {
            return;
        }
        for (int i = clips.indexOf(clip) + 1; i > 0 && i < clips.size(); i++) {
            clips.get(i).inPoint += delta;
            clips.get(i).outPoint += delta;
        }
    }

    NvsClip neighbour(NvsClip clip, int step) {
        return getClipByIndex(clips.indexOf(clip) + step);
    }

    public NvsClip appendClip(String filePath) {
        return appendClip(filePath, 0, -1);
    }

    public NvsClip appendClip(String filePath, long trimIn, long trimOut) {
        return insertAt(makeClip(filePath, trimIn, trimOut), clips.size());
    }

    public NvsClip insertClip(String filePath, int clipIndex) {
        return insertClip(filePath, 0, -1, clipIndex);
    }

    public NvsClip insertClip(String filePath, long trimIn, long trimOut, int clipIndex) {
        return insertAt(makeClip(filePath, trimIn, trimOut), clipIndex);
    }

    /**
     * Puts a clip at a timeline position: after a gap it starts there; inside a clip, that clip is split
     * there and the new clip goes between the parts. Later clips move on by its length.
     */
    public NvsClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsClip clip = makeClip(filePath, trimIn, trimOut);
        if (clip == null) {
            return null;
        }
        inPoint = Math.max(0, inPoint);
        int index = 0;
        while (index < clips.size() && clips.get(index).outPoint <= inPoint) {
            index++;
        }
        if (index < clips.size() && clips.get(index).inPoint < inPoint) {
            splitClip(index, inPoint);
            index++;
        }
        clip.track = this;
        clip.inPoint = inPoint;
        clip.outPoint = inPoint + clip.length();
        long overlap = index < clips.size() ? clip.outPoint - clips.get(index).inPoint : 0;
        if (overlap > 0) {
            for (int i = index; i < clips.size(); i++) {
                clips.get(i).inPoint += overlap;
                clips.get(i).outPoint += overlap;
            }
        }
        clips.add(index, clip);
        return clip;
    }

    /** Removes a clip; without keepSpace the later clips move back by its length. */
    public boolean removeClip(int clipIndex, boolean keepSpace) {
        if (clipIndex < 0 || clipIndex >= clips.size()) {
            return false;
        }
        NvsClip clip = clips.remove(clipIndex);
        if (!keepSpace) {
            long shift = clip.outPoint - clip.inPoint;
            for (int i = clipIndex; i < clips.size(); i++) {
                clips.get(i).inPoint -= shift;
                clips.get(i).outPoint -= shift;
            }
        }
        if (clipIndex > 0 && clipIndex == clips.size()) {
            clips.get(clipIndex - 1).transition = null;
        }
        clip.track = null;
        return true;
    }

    public boolean removeAllClips() {
        for (NvsClip clip : clips) {
            clip.track = null;
        }
        clips.clear();
        return true;
    }

    /** Moves a clip to another list index; the clips close up behind it and make room where it goes. */
    public boolean moveClip(int clipIndex, int destClipIndex) {
        if (clipIndex < 0 || clipIndex >= clips.size() || destClipIndex < 0 || destClipIndex >= clips.size()) {
            return false;
        }
        if (clipIndex == destClipIndex) {
            return true;
        }
        NvsClip clip = clips.get(clipIndex);
        removeClip(clipIndex, false);
        insertAt(clip, destClipIndex);
        return true;
    }

    /** Splits a clip at a timeline position inside it into two clips of the same source. */
    public boolean splitClip(int clipIndex, long splitPoint) {
        NvsClip clip = getClipByIndex(clipIndex);
        if (clip == null || splitPoint <= clip.inPoint || splitPoint >= clip.outPoint) {
            return false;
        }
        long sourcePos = clip.GetClipPosByTimelinePosCurvesVariableSpeed(splitPoint);
        NvsClip right = newClip(clip.filePath, NvsAVFileInfo.of(clip), sourcePos, clip.trimOut);
        clip.copyStateTo(right);
        right.track = this;
        right.inPoint = splitPoint;
        right.outPoint = clip.outPoint;
        right.transition = clip.transition;
        clip.trimOut = sourcePos;
        clip.outPoint = splitPoint;
        clip.transition = null;
        clips.add(clipIndex + 1, right);
        return true;
    }

    /** Removes what lies between two timeline positions; without keepSpace what follows moves back. */
    public boolean removeRange(long startTimelinePos, long endTimelinePos, boolean keepSpace) {
        if (endTimelinePos <= startTimelinePos) {
            return false;
        }
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).inPoint < startTimelinePos && clips.get(i).outPoint > startTimelinePos) {
                splitClip(i, startTimelinePos);
            } else if (clips.get(i).inPoint < endTimelinePos && clips.get(i).outPoint > endTimelinePos) {
                splitClip(i, endTimelinePos);
            }
        }
        for (int i = clips.size() - 1; i >= 0; i--) {
            NvsClip clip = clips.get(i);
            if (clip.inPoint >= startTimelinePos && clip.outPoint <= endTimelinePos) {
                clips.remove(i).track = null;
            }
        }
        if (!keepSpace) {
            for (NvsClip clip : clips) {
                if (clip.inPoint >= endTimelinePos) {
                    clip.inPoint -= endTimelinePos - startTimelinePos;
                    clip.outPoint -= endTimelinePos - startTimelinePos;
                }
            }
        }
        return true;
    }

    /** Sets the transition after a clip by builtin name; an empty name removes it. */
    public NvsFx setBuiltinTransition(int srcClipIndex, String transitionName) {
        return setTransition(srcClipIndex, transitionName == null || transitionName.isEmpty()
                ? null : newTransition(transitionName, null));
    }

    NvsFx setTransition(int srcClipIndex, NvsFx transition) {
        if (srcClipIndex < 0 || srcClipIndex >= clips.size() - 1) {
            return null;
        }
        clips.get(srcClipIndex).transition = transition;
        return transition;
    }
}
