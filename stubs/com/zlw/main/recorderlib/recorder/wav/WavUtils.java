// Stand-in for ZlwAudioRecorder (com.github.zhaolewei, served only by JitPack), a microphone
// recorder. There is no microphone here: recording captures silence for the elapsed time, writes it
// as a valid WAV file and reports through the listeners as the device recorder does.
package com.zlw.main.recorderlib.recorder.wav;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class WavUtils {
    public static final int HEADER_SIZE = 44;

    private WavUtils() {
    }

    /** The 44-byte header of a PCM WAV file whose data part is totalAudioLen bytes. */
    public static byte[] generateHeader(int totalAudioLen, int sampleRate, int channels, int sampleBits) {
        int blockAlign = channels * sampleBits / 8;
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[] {'R', 'I', 'F', 'F'}).putInt(36 + totalAudioLen);
        header.put(new byte[] {'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16);
        header.putShort((short) 1).putShort((short) channels).putInt(sampleRate).putInt(sampleRate * blockAlign);
        header.putShort((short) blockAlign).putShort((short) sampleBits);
        header.put(new byte[] {'d', 'a', 't', 'a'}).putInt(totalAudioLen);
        return header.array();
    }
}
