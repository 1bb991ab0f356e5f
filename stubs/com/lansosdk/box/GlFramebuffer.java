/*
 * Stand-in for com.lansosdk.box.GlFramebuffer, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): framebuffer binding of the render thread; the stand-in engine
 * draws nothing, so these do nothing.
 */
package com.lansosdk.box;

public class GlFramebuffer {
    public static void bind(int width, int height) {
    }

    public static void unbind() {
    }

    public static void setViewport(int width, int height) {
    }

    public static void clear() {
    }
}
