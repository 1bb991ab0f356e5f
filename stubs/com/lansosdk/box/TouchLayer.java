/*
 * Stand-in for com.lansosdk.box.TouchLayer of the LanSong video SDK (vendor jar with native code, served
 * by no registry): a layer of an Aex composition that can be touched, moved, scaled and turned. It is
 * known by its layer source; it draws nothing.
 */
package com.lansosdk.box;

import aex.template.model.layer.AexLayerSource;

public class TouchLayer extends Layer {
    private final AexLayerSource source;

    public TouchLayer(AexLayerSource source) {
        this.source = source;
    }

    public AexLayerSource getId() {
        return source;
    }

    /** Takes up the source's new content. */
    public void reload() {
    }

    @Override
    public boolean isVisible() {
        return !released && (source == null || timeUs >= source.startUs && timeUs <= source.startUs + source.durationUs);
    }
}
