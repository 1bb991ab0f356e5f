/*
 * Stand-in for com.meicam.sdk.NvsTrackVideoFx of the Meishe video SDK (vendor jar with native code):
 * an effect over a range of one video track.
 */
package com.meicam.sdk;

public class NvsTrackVideoFx extends NvsFx {
    final NvsVideoTrack track;
    long inPoint;
    long outPoint;

    NvsTrackVideoFx(NvsVideoTrack track, NvsCustomVideoFx.Renderer renderer, long inPoint, long outPoint) {
        super(null, renderer);
        this.track = track;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }
}
