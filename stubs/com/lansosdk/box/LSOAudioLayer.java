/*
 * Stand-in for com.lansosdk.box.LSOAudioLayer of the LanSong video SDK (vendor jar with native code,
 * served by no registry): a sound in a composition. It keeps its file, length, place, volume and play
 * state; it plays nothing.
 */
package com.lansosdk.box;

public class LSOAudioLayer {
    private final String audioPath;
    private final long durationUs;
    private long startTimeOfComp;
    private float volume = 1f;
    private boolean looping;
    private boolean paused;
    private boolean exporting;
    private boolean enabled = true;

    public LSOAudioLayer(String path, long durationUs, boolean paused) {
        this.audioPath = path;
        this.durationUs = durationUs;
        this.paused = paused;
    }

    public LSOAudioLayer(AudioDecoder decoder, boolean paused) {
        this(decoder.info.source, decoder.info.durationUs, paused);
    }

    public void decode() {
    }

    public String getAudioPath() {
        return audioPath;
    }

    public long getOriginalDurationUs() {
        return durationUs;
    }

    public void setStartTimeOfComp(long timeUs) {
        startTimeOfComp = timeUs;
    }

    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }

    public float getAudioVolume() {
        return volume;
    }

    public boolean isLooping() {
        return looping;
    }

    public void pause() {
        paused = true;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExporting(boolean exporting) {
        this.exporting = exporting;
    }
}
