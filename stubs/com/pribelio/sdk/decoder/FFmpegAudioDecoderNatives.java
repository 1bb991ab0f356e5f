/*
 * Stand-in for the FFmpeg audio decoding in libffmpegdecoder.so (JNI functions of
 * FFmpegAudioDecoder), which can't be had here. Creation fails (handle 0), so initialize()
 * returns false and AdaptiveAudioDecoder uses its other decoder; nothing after creation is
 * reached, so only creation is stood in.
 */
package com.pribelio.sdk.decoder;

public final class FFmpegAudioDecoderNatives {
    private FFmpegAudioDecoderNatives() {
    }

    public static long nativeCreate(String audioPath, int targetSampleRate) {
        return 0L;
    }
}
