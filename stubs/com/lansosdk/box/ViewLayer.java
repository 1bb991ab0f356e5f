/*
 * Stand-in for com.lansosdk.box.ViewLayer, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): draws Android views into a render's picture; the stand-in draws nothing.
 */
package com.lansosdk.box;

public class ViewLayer {
    public ViewLayer(int width, int height) {
    }

    public void init() {
    }

    public void prepare() {
    }

    public void drawToPreview() {
    }

    public void drawToTarget() {
    }

    public void release() {
    }
}
