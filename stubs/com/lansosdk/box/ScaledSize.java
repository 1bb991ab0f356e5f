/*
 * Stand-in for com.lansosdk.box.ScaledSize, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the size a layer is scaled to.
 */
package com.lansosdk.box;

public class ScaledSize {
    public final float width;
    public final float height;

    public ScaledSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
