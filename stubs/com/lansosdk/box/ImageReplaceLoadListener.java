/*
 * Stand-in for com.lansosdk.box.ImageReplaceLoadListener, an internal of the LanSong video SDK (vendor jar
 * with native code, served by no registry): what a layer source tells its Aex player when a replaced image
 * has loaded (the stand-in source loads at once, so it tells nothing).
 */
package com.lansosdk.box;

import aex.template.model.layer.AexLayerSource;

public class ImageReplaceLoadListener implements AexLayerSource.LoadListener {
    private final LSOAexPlayerRunnable player;

    public ImageReplaceLoadListener(LSOAexPlayerRunnable player) {
        this.player = player;
    }
}
