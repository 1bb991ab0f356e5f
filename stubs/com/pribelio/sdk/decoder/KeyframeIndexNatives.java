/*
 * Stand-in for the sync-point index in libffmpegdecoder.so (JNI function of KeyframeIndex),
 * which can't be had here. It finds no sync points (null), which KeyframeIndex already treats
 * as an index that failed: sync-based seeks are then skipped.
 */
package com.pribelio.sdk.decoder;

public final class KeyframeIndexNatives {
    private KeyframeIndexNatives() {
    }

    /** The stand-in is plain Java: there is no library to load. */
    public static void loadLibrary(String name) {
    }

    public static long[] nativeGetSyncPtsUs(String path) {
        return null;
    }
}
