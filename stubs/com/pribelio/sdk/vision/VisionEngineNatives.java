/*
 * Stand-in for libvevision.so (JNI functions of VisionEngine), which can't be had here. No engine
 * can be created: nativeCreate gives handle 0 with a message, and VisionEngine.create throws its
 * own IllegalStateException, so face effects run without detections.
 */
package com.pribelio.sdk.vision;

import java.nio.ByteBuffer;

public final class VisionEngineNatives {
    private VisionEngineNatives() {
    }

    /** The stand-in is plain Java: there is no library to load. */
    public static void loadLibrary(String name) {
    }

    public static long nativeCreate(
            String[] modelPaths, ByteBuffer[] modelBuffers,
            int maxFaces, int maxHands,
            float minDetConf, float minTrackConf,
            boolean enableSmoothing, int numThreads,
            String[] outError) {
        outError[0] = "vevision is not available";
        return 0L;
    }
}
