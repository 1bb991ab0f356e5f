/*
 * Stand-in for com.meicam.sdk.NvsVideoFx of the Meishe video SDK (vendor jar with native code): an effect
 * on a clip (builtin by name, or the app's custom renderer), with its range relative to the clip.
 */
package com.meicam.sdk;

import java.util.List;

public class NvsVideoFx extends NvsFx {
    final NvsVideoClip clip;
    final boolean raw;
    long inPoint;
    long outPoint;

    NvsVideoFx(NvsVideoClip clip, boolean raw, String builtinName, NvsCustomVideoFx.Renderer renderer,
               long inPoint, long outPoint) {
        super(builtinName, renderer);
        this.clip = clip;
        this.raw = raw;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    /** Position in the clip's fx list (or raw fx list), -1 once removed. */
    public int getIndex() {
        List<NvsVideoFx> list = raw ? clip.rawFxs : clip.fxs;
        return list.indexOf(this);
    }
}
