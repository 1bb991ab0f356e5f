/*
 * Stand-in for org.libpag.PAGLayer of libpag (Tencent PAG animation library). libpag is served only with
 * a native library that doesn't load on the JVM, and no served version has every member the app calls
 * (3.x and 4.x differ), so this is a plain stand-in: a layer's place in time, kept as the app sets it.
 * Times are in microseconds.
 */
package org.libpag;

public class PAGLayer {
    /** The layer type of text layers. */
    static final int LayerTypeText = 3;

    long startTime;
    long duration;

    PAGLayer(long duration) {
        this.duration = duration;
    }

    public long startTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public long duration() {
        return duration;
    }
}
