/*
 * Stand-in for com.lansosdk.box.BlurBackground, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): draws a blurred copy of a layer behind it; the stand-in draws
 * nothing.
 */
package com.lansosdk.box;

public class BlurBackground {
    public void setAsset(String path, int width, int height, long durationUs) {
    }

    public void setup() {
    }

    public void setSize(int compWidth, int compHeight, int viewWidth, int viewHeight) {
    }

    public void start() {
    }

    public void setBlurLevel(float level) {
    }

    public void setInputTexture(int textureId) {
    }

    public void update() {
    }

    public void draw() {
    }

    public void release() {
    }
}
