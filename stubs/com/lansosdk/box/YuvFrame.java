/*
 * Stand-in for com.lansosdk.box.YuvFrame, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): one frame read back as NV21 bytes.
 */
package com.lansosdk.box;

public class YuvFrame {
    public final int width;
    public final int height;
    public final byte[] data;

    public YuvFrame(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
