/*
 * Stand-in for com.meicam.sdk.NvsVideoTransition of the Meishe video SDK (vendor jar with native code):
 * the transition after a clip of a video track (builtin by name or the app's custom renderer).
 */
package com.meicam.sdk;

public class NvsVideoTransition extends NvsFx {
    long duration = 1000000;
    int durationMode;

    NvsVideoTransition(String builtinName, NvsCustomVideoFx.Renderer renderer) {
        super(builtinName, renderer);
    }

    public void setVideoTransitionDuration(long duration, int mode) {
        this.duration = duration;
        this.durationMode = mode;
    }
}
