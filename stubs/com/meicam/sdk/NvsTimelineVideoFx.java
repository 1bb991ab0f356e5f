/*
 * Stand-in for com.meicam.sdk.NvsTimelineVideoFx of the Meishe video SDK (vendor jar with native code):
 * an effect over a range of the whole timeline, kept in the timeline's list ordered by in point.
 */
package com.meicam.sdk;

public class NvsTimelineVideoFx extends NvsFx {
    final NvsTimeline timeline;
    long inPoint;
    long outPoint;

    NvsTimelineVideoFx(NvsTimeline timeline, String builtinName, NvsCustomVideoFx.Renderer renderer,
                       long inPoint, long outPoint) {
        super(builtinName, renderer);
        this.timeline = timeline;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    /** Moves the in point, kept below the out point; returns the in point that results. */
    public long changeInPoint(long newInPoint) {
        if (newInPoint >= 0 && newInPoint < outPoint) {
            inPoint = newInPoint;
            timeline.sortFx();
        }
        return inPoint;
    }

    /** Moves the out point, kept above the in point; returns the out point that results. */
    public long changeOutPoint(long newOutPoint) {
        if (newOutPoint > inPoint) {
            outPoint = newOutPoint;
        }
        return outPoint;
    }

    public void movePosition(long offset) {
        long shift = Math.max(offset, -inPoint);
        inPoint += shift;
        outPoint += shift;
        timeline.sortFx();
    }
}
