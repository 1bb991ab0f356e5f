/*
 * Stand-in for com.lansosdk.box.LayerShader, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the shared layer shader of a render thread. Nothing is drawn, so every
 * draw pass starts fine.
 */
package com.lansosdk.box;

public class LayerShader {
    public static void init() {
    }

    public static void setup() {
    }

    public static boolean beginDraw(float r, float g, float b, float a, int mode) {
        return true;
    }

    public static boolean clearChecked(float r, float g, float b, float a, int mode) {
        return true;
    }

    public static boolean draw(int x, int y, int width, int height, int mode) {
        return true;
    }

    public static void endDraw() {
    }

    public static void finishFrame() {
    }

    public static void unbind() {
    }

    public static void release() {
    }

    public static void teardown() {
    }
}
