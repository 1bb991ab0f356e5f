/*
 * Stand-in for the ffmpeg command runner in libffmpegdecoder.so (JNI functions of
 * FFmpegCommandExecutor), which can't be had here. A command gives no native result (null),
 * which FFmpegCommandExecutor reports as ExecuteResult.Error(-1), so every job that runs an
 * ffmpeg command ends in its failure path instead of hanging or crashing.
 */
package com.pribelio.sdk.encoder;

public final class FFmpegCommandExecutorNatives {
    private FFmpegCommandExecutorNatives() {
    }

    /** The stand-in is plain Java: there is no library to load. */
    public static void loadLibrary(String name) {
    }

    public static long nativeCreate() {
        return 0L;
    }

    public static void nativeRelease(long handle) {
    }

    public static void nativeCancel(long handle) {
    }

    /** Runs nothing; listener gets no progress. */
    public static Object nativeExecute(long handle, String command, long durationUs, boolean autoOverwrite, Object listener) {
        return null;
    }
}
