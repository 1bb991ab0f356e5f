/*
 * Stand-in for com.lansosdk.box.VideoAssetListener, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): what a video asset tells its Aex player (the stand-in asset decodes
 * nothing, so it tells nothing).
 */
package com.lansosdk.box;

public class VideoAssetListener {
    private final LSOAexPlayerRunnable player;

    public VideoAssetListener(LSOAexPlayerRunnable player) {
        this.player = player;
    }
}
