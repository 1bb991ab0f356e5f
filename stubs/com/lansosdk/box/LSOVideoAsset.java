/*
 * Stand-in for com.lansosdk.box.LSOVideoAsset of the LanSong video SDK (vendor jar with native code,
 * served by no registry): a video of an Aex module: its path and how many frames to extract of it.
 */
package com.lansosdk.box;

public class LSOVideoAsset {
    public String path;
    public int frameCount;
    public boolean extractFrames;
}
