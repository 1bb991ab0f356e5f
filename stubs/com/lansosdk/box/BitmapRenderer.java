/*
 * Stand-in for com.lansosdk.box.BitmapRenderer, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): draws a picture (a logo) over the camera preview and recording; the
 * stand-in draws nothing.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

public class BitmapRenderer {
    public BitmapRenderer(Bitmap bitmap) {
    }

    public void setDisplaySize(int width, int height, int viewWidth, int viewHeight) {
    }

    public void setup() {
    }

    public void show() {
    }

    public void setPosition(LSOLayerPosition position) {
    }

    public void setPosition(float x, float y) {
    }

    public void setFrameTime(long timeUs) {
    }

    public void render() {
    }

    public void drawToSurface() {
    }

    public void drawToRecorder() {
    }
}
