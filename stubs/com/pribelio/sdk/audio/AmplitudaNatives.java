/*
 * Stand-in for the waveform extraction in libffmpegdecoder.so (JNI functions of Amplituda),
 * which can't be had here. It decodes nothing: the output carries no amplitudes and says why in
 * its errors, which Amplituda's callers show as a failed waveform.
 */
package com.pribelio.sdk.audio;

public final class AmplitudaNatives {
    private static final String UNAVAILABLE = "ffmpegdecoder is not available: no waveform";

    private AmplitudaNatives() {
    }

    /** The stand-in is plain Java: there is no library to load. */
    public static void loadLibrary(String name) {
    }

    public static AmplitudaProcessingOutput<String> nativeProcessAudio(String audioPath) {
        return new AmplitudaProcessingOutput<>("", 0.0, UNAVAILABLE);
    }

    public static AmplitudaProcessingOutput<byte[]> nativeProcessAudio2(byte[] audio) {
        return new AmplitudaProcessingOutput<>(new byte[0], 0.0, UNAVAILABLE);
    }
}
