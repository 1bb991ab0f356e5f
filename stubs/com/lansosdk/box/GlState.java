/*
 * Stand-in for com.lansosdk.box.GlState, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): GL viewport state; the stand-in engine draws nothing.
 */
package com.lansosdk.box;

public class GlState {
    public static void setViewport(int width, int height) {
    }
}
