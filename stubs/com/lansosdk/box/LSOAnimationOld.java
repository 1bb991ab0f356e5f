/*
 * Stand-in for com.lansosdk.box.LSOAnimationOld of the LanSong video SDK (vendor jar with native code,
 * served by no registry): the base of the older animations drawn over a layer.
 */
package com.lansosdk.box;

public abstract class LSOAnimationOld {
    protected abstract void clearFrames();

    public abstract int draw(int inputTexture, Layer layer, long positionUs);
}
