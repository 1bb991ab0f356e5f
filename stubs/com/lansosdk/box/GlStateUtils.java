/*
 * Stand-in for com.lansosdk.box.GlStateUtils, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): GL clear state; the stand-in engine draws nothing.
 */
package com.lansosdk.box;

public class GlStateUtils {
    public static void clearColor(float r, float g, float b, float a) {
    }

    public static void setClearColor(float r, float g, float b, float a) {
    }

    public static void clear(int mask) {
    }
}
