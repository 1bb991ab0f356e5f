/*
 * Stand-in for com.lansosdk.box.FrameClock, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the frame clock of a preview: the wall-clock time since start, up to the
 * set length.
 */
package com.lansosdk.box;

public class FrameClock {
    private long durationUs = Long.MAX_VALUE;
    private long startNanos = -1;

    public void setDuration(long durationUs) {
        this.durationUs = durationUs;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public long getTimeUs() {
        if (startNanos < 0) {
            return 0;
        }
        return Math.min(durationUs, (System.nanoTime() - startNanos) / 1000);
    }
}
