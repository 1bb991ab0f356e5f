/*
 * Stand-in for com.lansosdk.box.BackgroundBitmapRenderer, an internal of the LanSong video SDK (vendor jar
 * with native code, served by no registry): draws a picture behind a layer; the stand-in draws nothing.
 */
package com.lansosdk.box;

public class BackgroundBitmapRenderer {
    public final BackgroundBitmap backgroundBitmap;

    public BackgroundBitmapRenderer(BackgroundBitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    public void setup() {
    }

    public void setSize(int compWidth, int compHeight, int viewWidth, int viewHeight) {
    }

    public void setAsset(String path, int width, int height, long durationUs) {
    }

    public void start() {
    }

    public void update() {
    }

    public void draw() {
    }

    public void release() {
    }
}
