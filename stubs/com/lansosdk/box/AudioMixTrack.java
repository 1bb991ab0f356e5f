/*
 * Stand-in for com.lansosdk.box.AudioMixTrack, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): one sound in an AudioMixer, with its place and volume.
 */
package com.lansosdk.box;

public class AudioMixTrack {
    final String path;
    final long durationUs;
    final long offsetUs;
    float volume = 1f;
    boolean enabled = true;

    AudioMixTrack(String path, long durationUs, long offsetUs) {
        this.path = path;
        this.durationUs = durationUs;
        this.offsetUs = offsetUs;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
