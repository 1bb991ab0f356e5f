/*
 * Mutable background music settings: a file path, an integer start offset, an integer volume and a
 * list of VolumeEffects, each with a plain getter and setter. Setters store values exactly as
 * given with no range checks, and getVolumeEffects returns the stored list itself.
 */
package com.aldatro.video.model;

import java.util.List;

public class Bgm {

    private String filePath;

    private int startOffset;

    private int volume;

    private List<VolumeEffects> volumeEffects;

    public String getFilePath() {
        return filePath;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getVolume() {
        return volume;
    }

    public List<VolumeEffects> getVolumeEffects() {
        return volumeEffects;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setVolumeEffects(List<VolumeEffects> volumeEffects) {
        this.volumeEffects = volumeEffects;
    }
}
