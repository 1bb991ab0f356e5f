/*
 * Stand-in for com.lansosdk.box.AudioSession, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the shared audio routing of the recorders; there is none to reset here.
 */
package com.lansosdk.box;

public class AudioSession {
    public static void reset() {
    }
}
