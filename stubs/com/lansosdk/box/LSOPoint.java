/*
 * Stand-in for com.lansosdk.box.LSOPoint of the LanSong video SDK (vendor jar with native code, served by
 * no registry): a point.
 */
package com.lansosdk.box;

public class LSOPoint {
    public float x;
    public float y;

    public LSOPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
