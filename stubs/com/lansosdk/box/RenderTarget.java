/*
 * Stand-in for com.lansosdk.box.RenderTarget, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): an offscreen framebuffer; the stand-in engine draws nothing into it.
 */
package com.lansosdk.box;

public class RenderTarget {
    public RenderTarget(int width, int height, int viewWidth, int viewHeight) {
    }

    public void bind() {
    }

    public void unbind() {
    }

    public void release() {
    }
}
