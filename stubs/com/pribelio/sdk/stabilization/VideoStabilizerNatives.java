/*
 * Stand-in for libvestabilization.so (JNI functions of VideoStabilizer), which can't be had
 * here. No stabilizer instance can be created (handle 0), so VideoStabilizer fails with its own
 * IllegalStateException; nothing after creation is reached.
 */
package com.pribelio.sdk.stabilization;

public final class VideoStabilizerNatives {
    private VideoStabilizerNatives() {
    }

    /** The stand-in is plain Java: there is no library to load. */
    public static void loadLibrary(String name) {
    }

    public static long nativeCreate() {
        return 0L;
    }
}
