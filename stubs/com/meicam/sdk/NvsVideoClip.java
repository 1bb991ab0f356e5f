/*
 * Stand-in for com.meicam.sdk.NvsVideoClip of the Meishe video SDK (vendor jar with native code): a clip
 * of a video track with its fx lists (the "raw" list applies before the other), its property fx and
 * display settings, kept as the app sets them.
 */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {
    final List<NvsVideoFx> fxs = new ArrayList<>();
    final List<NvsVideoFx> rawFxs = new ArrayList<>();
    /** The timeline this clip shows, for a clip made by appendTimelineClip. */
    NvsTimeline sourceTimeline;
    NvsVideoFx propertyFx;
    int wrapMode;
    int blendingMode;
    boolean imageMotionAnimationEnabled = true;
    boolean freezeFrameEnabled;
    long freezeFrameTrimPosition;

    NvsVideoClip(NvsTrack track, String filePath, NvsAVFileInfo info, long trimIn, long trimOut) {
        super(track, filePath, info, trimIn, trimOut);
    }

    @Override
    void copyStateTo(NvsClip other) {
        super.copyStateTo(other);
        ((NvsVideoClip) other).sourceTimeline = sourceTimeline;
    }

    private NvsVideoFx add(List<NvsVideoFx> list, int index, boolean raw, String name,
                           NvsCustomVideoFx.Renderer renderer, long in, long out) {
        NvsVideoFx fx = new NvsVideoFx(this, raw, name, renderer, in, out);
        list.add(Math.max(0, Math.min(index, list.size())), fx);
        return fx;
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        return add(fxs, fxs.size(), false, fxName, null, 0, length());
    }

    public NvsVideoFx appendCustomFx(NvsCustomVideoFx.Renderer renderer) {
        return add(fxs, fxs.size(), false, null, renderer, 0, length());
    }

    /** A custom fx over part of the clip, from inPoint (relative to the clip) for duration. */
    public NvsVideoFx appendCustomFx(NvsCustomVideoFx.Renderer renderer, long inPoint, long duration) {
        return add(fxs, fxs.size(), false, null, renderer, inPoint, inPoint + duration);
    }

    public NvsVideoFx insertCustomFx(NvsCustomVideoFx.Renderer renderer, int fxIndex) {
        return add(fxs, fxIndex, false, null, renderer, 0, length());
    }

    public NvsVideoFx appendRawBuiltinFx(String fxName) {
        return add(rawFxs, rawFxs.size(), true, fxName, null, 0, length());
    }

    public NvsVideoFx appendRawCustomFx(NvsCustomVideoFx.Renderer renderer) {
        return add(rawFxs, rawFxs.size(), true, null, renderer, 0, length());
    }

    public int getFxCount() {
        return fxs.size();
    }

    public NvsVideoFx getFxByIndex(int fxIndex) {
        return fxIndex >= 0 && fxIndex < fxs.size() ? fxs.get(fxIndex) : null;
    }

    public boolean removeFx(int fxIndex) {
        if (fxIndex < 0 || fxIndex >= fxs.size()) {
            return false;
        }
        fxs.remove(fxIndex);
        return true;
    }

    public boolean removeAllFx() {
        fxs.clear();
        return true;
    }

    public int getRawFxCount() {
        return rawFxs.size();
    }

    public NvsVideoFx getRawFxByIndex(int fxIndex) {
        return fxIndex >= 0 && fxIndex < rawFxs.size() ? rawFxs.get(fxIndex) : null;
    }

    public boolean removeRawFx(int fxIndex) {
        if (fxIndex < 0 || fxIndex >= rawFxs.size()) {
            return false;
        }
        rawFxs.remove(fxIndex);
        return true;
    }

    /** Turns the clip's own transform/opacity fx on or off; off drops its values. */
    public boolean enablePropertyVideoFx(boolean enable) {
        if (!enable) {
            propertyFx = null;
        } else if (propertyFx == null) {
            propertyFx = new NvsVideoFx(this, false, "Property", null, 0, length());
        }
        return true;
    }

    public NvsVideoFx getPropertyVideoFx() {
        return propertyFx;
    }

    public void setClipWrapMode(int wrapMode) {
        this.wrapMode = wrapMode;
    }

    public void setBlendingMode(int blendingMode) {
        this.blendingMode = blendingMode;
    }

    public void setImageMotionAnimationEnabled(boolean enabled) {
        this.imageMotionAnimationEnabled = enabled;
    }

    public void enableClipFreezeFrame(boolean enable) {
        this.freezeFrameEnabled = enable;
    }

    public void setClipFreezeFrameTrimPosition(long trimPosition) {
        this.freezeFrameTrimPosition = trimPosition;
    }
}
