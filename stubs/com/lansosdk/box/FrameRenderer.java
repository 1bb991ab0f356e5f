/*
 * Stand-in for com.lansosdk.box.FrameRenderer, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): draws a layer's texture to the view. It keeps its size and draws
 * nothing.
 */
package com.lansosdk.box;

public class FrameRenderer {
    private int width;
    private int height;

    public void setup(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void start() {
    }

    public void stop() {
    }

    public void draw(int textureId) {
    }

    public void release() {
    }
}
