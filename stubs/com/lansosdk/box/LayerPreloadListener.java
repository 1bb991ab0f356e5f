/*
 * Stand-in for com.lansosdk.box.LayerPreloadListener, an internal of the LanSong video SDK (vendor jar
 * with native code, served by no registry): what a layer source tells its Aex player when preloaded (the
 * stand-in source loads at once, so it tells nothing).
 */
package com.lansosdk.box;

import aex.template.model.layer.AexLayerSource;

public class LayerPreloadListener implements AexLayerSource.LoadListener {
    private final LSOAexPlayerRunnable player;

    public LayerPreloadListener(LSOAexPlayerRunnable player) {
        this.player = player;
    }
}
