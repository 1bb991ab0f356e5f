/*
 * Stand-in for com.lansosdk.box.BeautyFilter, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the skin-smoothing pass of a layer. The layer keeps the level; nothing is
 * drawn and the texture is handed on.
 */
package com.lansosdk.box;

public class BeautyFilter {
    public void setLevel(float level) {
    }

    public void disable() {
    }

    public int render(int width, int height, int textureId) {
        return textureId;
    }

    public void release() {
    }
}
