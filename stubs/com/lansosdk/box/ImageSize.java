/*
 * Stand-in for com.lansosdk.box.ImageSize, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): a size in whole pixels.
 */
package com.lansosdk.box;

public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
