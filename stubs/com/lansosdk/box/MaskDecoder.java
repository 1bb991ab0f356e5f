/*
 * Stand-in for com.lansosdk.box.MaskDecoder, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): decodes the mask video of an MV ahead of play. It runs no codec, so it is
 * done at once and has no frames to give.
 */
package com.lansosdk.box;

public class MaskDecoder {
    private boolean done;

    public MaskDecoder(String colorPath, String maskPath, int width, int height, long durationUs) {
    }

    public void start() {
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public boolean readFrame(long timeUs, byte[] out) {
        return false;
    }

    public void release() {
    }
}
