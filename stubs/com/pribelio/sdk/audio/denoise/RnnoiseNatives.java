/*
 * Stand-in for librnnoisedenoise.so (JNI functions of Rnnoise), which can't be had here. A task
 * can't be allocated (handle 0), so Rnnoise.render reports its own "Cannot allocate RNNoise
 * task" through Callback.onFailure; nothing after allocation is reached.
 */
package com.pribelio.sdk.audio.denoise;

public final class RnnoiseNatives {
    private RnnoiseNatives() {
    }

    /** The stand-in is plain Java: there is no library to load. */
    public static void loadLibrary(String name) {
    }

    public static long nativeCreate() {
        return 0L;
    }
}
