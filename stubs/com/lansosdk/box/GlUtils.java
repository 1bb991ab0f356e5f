/*
 * Stand-in for com.lansosdk.box.GlUtils, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): GL helpers; the stand-in engine draws nothing.
 */
package com.lansosdk.box;

public class GlUtils {
    public static void bindFramebuffer(int x, int y, int width, int height) {
    }

    public static void clear(int mask) {
    }
}
