/*
 * Stand-in for com.lansosdk.box.BaseLayer of the LanSong video SDK (vendor jar with native code, served by
 * no registry): the base of every layer, and the looper the layers' events go to.
 */
package com.lansosdk.box;

import android.os.Looper;

public class BaseLayer {
    public static Looper eventLooper;

    /** Where the layer is, for touch tests. */
    public LSORect getRect() {
        return new LSORect(0, 0, 0, 0);
    }

    public boolean isTouchable() {
        return true;
    }

    public boolean isVisible() {
        return true;
    }

    /** False once the layer is released. */
    public boolean isValid() {
        return true;
    }
}
