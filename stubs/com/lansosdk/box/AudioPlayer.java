/*
 * Stand-in for com.lansosdk.box.AudioPlayer, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): a media file's reader and player. It reports the file's size, length,
 * frame rate and sound (see BoxMediaInfo) and keeps its play state; it decodes and plays nothing.
 */
package com.lansosdk.box;

public class AudioPlayer {
    /** Something told of each played piece of sound; the stand-in plays none. */
    public interface AudioCallback {
    }

    public float vFrameRate;
    private final BoxMediaInfo info;
    private final long durationUs;
    private boolean looping;
    private boolean playing;
    private AudioCallback callback;

    public AudioPlayer(String path) {
        this(path, 0);
    }

    /** A player of the given length (0: the file's own). */
    public AudioPlayer(String path, long durationUs) {
        info = new BoxMediaInfo(path);
        this.durationUs = durationUs;
    }

    public boolean prepare() {
        boolean ok = info.prepare();
        vFrameRate = info.frameRate;
        return ok;
    }

    public int getWidth() {
        return info.width;
    }

    public int getHeight() {
        return info.height;
    }

    public long getDurationUs() {
        return durationUs > 0 ? durationUs : info.durationUs;
    }

    public boolean hasAudio() {
        return info.hasAudio;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setAudioCallback(AudioCallback callback) {
        this.callback = callback;
    }

    public void start() {
        playing = true;
    }

    public void release() {
        playing = false;
        callback = null;
    }
}
