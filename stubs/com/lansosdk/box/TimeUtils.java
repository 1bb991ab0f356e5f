/*
 * Stand-in for com.lansosdk.box.TimeUtils, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): time conversion, absolute values and sleeps of the render threads.
 */
package com.lansosdk.box;

public class TimeUtils {
    public static float toSeconds(long timeUs) {
        return timeUs / 1000000f;
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static int abs(int value) {
        return Math.abs(value);
    }

    public static void begin(String name) {
        LSOLog.d(name + " begin");
    }

    public static void end(String name) {
        LSOLog.d(name + " end");
    }

    public static void sleep(int ms) {
        ScaleUtils.sleepMs(ms);
    }
}
