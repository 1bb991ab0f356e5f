/*
 * Stand-in for com.lansosdk.box.LSORect of the LanSong video SDK (vendor jar with native code, served by
 * no registry): a rectangle by its left-top corner and size.
 */
package com.lansosdk.box;

public class LSORect {
    public float x;
    public float y;
    public float width;
    public float height;

    public LSORect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
