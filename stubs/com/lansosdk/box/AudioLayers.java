/*
 * Stand-in for com.lansosdk.box.AudioLayers, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the sound layers of a composition, played together. It keeps them and
 * passes play state on; it plays nothing.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public class AudioLayers {
    public final List<LSOAudioLayer> layers = new ArrayList<>();
    private long timeUs;

    public void add(LSOAudioLayer layer) {
        layers.add(layer);
    }

    public void setEnabled(boolean enabled) {
        for (LSOAudioLayer layer : layers) {
            layer.setEnabled(enabled);
        }
    }

    public void setPaused(boolean paused) {
        for (LSOAudioLayer layer : layers) {
            layer.setPaused(paused);
        }
    }

    public void setTimeUs(long timeUs) {
        this.timeUs = timeUs;
    }

    public void update() {
    }

    public void release() {
        layers.clear();
    }
}
