/*
 * Stand-in for com.lansosdk.box.AudioMixer, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): mixes sound files into one. It runs no codec: when at least one of its
 * sounds exists, the mix is a placeholder M4A file; otherwise there is no output.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public class AudioMixer {
    private final List<AudioMixTrack> tracks = new ArrayList<>();
    private long durationUs;
    private long startTimeUs;
    private String outputPath;

    public void setDuration(long durationUs) {
        this.durationUs = durationUs;
    }

    public void setStartTime(long startTimeUs) {
        this.startTimeUs = startTimeUs;
    }

    /** Adds a sound at offsetUs; null when there is no such file. */
    public AudioMixTrack addAudio(String path, long durationUs, long offsetUs) {
        if (!FileUtils.fileExist(path)) {
            return null;
        }
        AudioMixTrack track = new AudioMixTrack(path, durationUs, offsetUs);
        tracks.add(track);
        return track;
    }

    public AudioMixTrack addTrack(String path, long durationUs, long offsetUs) {
        return addAudio(path, durationUs, offsetUs);
    }

    public boolean prepare() {
        return !tracks.isEmpty();
    }

    public boolean mix() {
        if (outputPath != null) {
            return true;
        }
        if (tracks.isEmpty()) {
            return false;
        }
        String out = FileUtils.newPath("m4a");
        if (FileUtils.writePlaceholder(out)) {
            outputPath = out;
        }
        return outputPath != null;
    }

    /** The mix, or null when nothing was mixed. */
    public String getOutputPath() {
        return outputPath;
    }

    /** Mixes when that hasn't been done yet; the mix or null. */
    public String getMixedPath() {
        mix();
        return outputPath;
    }
}
