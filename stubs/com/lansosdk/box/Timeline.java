/*
 * Stand-in for com.lansosdk.box.Timeline, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): the play clock of a composition. Time runs with the wall clock while not
 * paused, from the last seek, and stops at the end (which sets ended).
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public class Timeline {
    public final AtomicBoolean ended = new AtomicBoolean(false);
    private long durationUs;
    private long baseUs;
    private long runningSinceNanos;
    private boolean paused = true;

    public synchronized void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    public synchronized void start() {
        baseUs = 0;
        ended.set(false);
        runningSinceNanos = System.nanoTime();
    }

    public synchronized void setPaused(boolean paused) {
        if (paused && !this.paused) {
            baseUs = getTimeUs();
        } else if (!paused && this.paused) {
            runningSinceNanos = System.nanoTime();
        }
        this.paused = paused;
    }

    public synchronized void seekTo(long timeUs) {
        baseUs = Math.max(0, durationUs > 0 ? Math.min(timeUs, durationUs) : timeUs);
        runningSinceNanos = System.nanoTime();
        ended.set(false);
    }

    public synchronized long getTimeUs() {
        long time = paused ? baseUs : baseUs + (System.nanoTime() - runningSinceNanos) / 1000;
        if (durationUs > 0 && time >= durationUs) {
            time = durationUs;
            ended.set(true);
        }
        return time;
    }
}
