/*
 * Holds video clips and the effects applied to them. Every constructor starts an empty effect
 * list; the others also add either one clip with its track effect or a single effect.
 */
package com.aldatro.video.ui.template.timeline;

import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsTrackVideoFx;
import com.meicam.sdk.NvsVideoClip;

import java.util.ArrayList;
import java.util.List;

public class ClipFxGroup {
    public List<NvsVideoClip> clips = new ArrayList<>();
    public List<NvsFx> fxList;
    public NvsVideoClip clip;

    public ClipFxGroup() {
        fxList = new ArrayList<>();
    }

    /**
     * Adds the clip and its effect at index 0 of their lists. Callers can read a clip and its
     * effect at the same position as a pair.
     */
    public ClipFxGroup(NvsVideoClip clip,NvsTrackVideoFx fx) {
        fxList = new ArrayList<>();
        clips.add(clip);
        fxList.add(fx);
    }

    public ClipFxGroup(NvsFx fx) {
        fxList = new ArrayList<>();
        fxList.add(fx);
    }
}
