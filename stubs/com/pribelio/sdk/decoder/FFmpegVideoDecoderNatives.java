/*
 * Stand-in for the FFmpeg video decoding in libffmpegdecoder.so (JNI functions of
 * FFmpegVideoDecoder), which can't be had here. FFmpegVideoDecoder calls these methods where it
 * declared external functions; the stand-in opens nothing, so initialize() fails with its own
 * IOException and callers fall back as they do when FFmpeg cannot open a file. Only the entry
 * points reached before that failure are stood in.
 */
package com.pribelio.sdk.decoder;

public final class FFmpegVideoDecoderNatives {
    /** FFmpeg's AVERROR_EOF, FFERRTAG('E','O','F',' '). */
    private static final int AVERROR_EOF = -('E' | ('O' << 8) | ('F' << 16) | (' ' << 24));

    private FFmpegVideoDecoderNatives() {
    }

    /** The stand-in is plain Java: there is no library to load. */
    public static void loadLibrary(String name) {
    }

    public static long nativeCreate() {
        return 0L;
    }

    public static boolean nativeInitialize(long handle, String path) {
        return false;
    }

    public static void nativeRelease(long handle) {
    }

    public static int nativeGetErrorEof() {
        return AVERROR_EOF;
    }
}
