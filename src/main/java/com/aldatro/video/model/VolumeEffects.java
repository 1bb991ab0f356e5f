/*
 * Holds an integer duration and end offset plus a VolumeRange through plain getters and setters;
 * the ints stay 0 and the range null until set, and no setter checks its value.
 */
package com.aldatro.video.model;

public class VolumeEffects {
    private int duration;
    private int endOffset;
    private VolumeRange volumeRange;

    public int getDuration() {
        return duration;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public VolumeRange getVolumeRange() {
        return volumeRange;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setVolumeRange(VolumeRange volumeRange) {
        this.volumeRange = volumeRange;
    }
}
