/*
 * Stand-in for com.lansosdk.box.YuvReader, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): reads the rendered RGBA picture back. The stand-in engine renders no
 * pixels, so there is nothing to read.
 */
package com.lansosdk.box;

public class YuvReader {
    private final int width;

    public YuvReader(int width, int height) {
        this.width = width;
    }

    public int getRowStride() {
        return width * 4;
    }

    public boolean readPixels(byte[] buffer) {
        return false;
    }
}
