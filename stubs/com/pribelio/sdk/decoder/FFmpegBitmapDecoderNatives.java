/*
 * Stand-in for the FFmpeg frame extraction in libffmpegdecoder.so (JNI functions of
 * FFmpegBitmapDecoder), which can't be had here. The stand-in opens nothing, so initialize()
 * fails with the decoder's own IOException; only the entry points reached before that are
 * stood in.
 */
package com.pribelio.sdk.decoder;

public final class FFmpegBitmapDecoderNatives {
    private FFmpegBitmapDecoderNatives() {
    }

    /** The stand-in is plain Java: there is no library to load. */
    public static void loadLibrary(String name) {
    }

    public static long nativeCreate() {
        return 0L;
    }

    public static boolean nativeInitialize(long handle, String videoPath) {
        return false;
    }

    public static void nativeRelease(long handle) {
    }
}
