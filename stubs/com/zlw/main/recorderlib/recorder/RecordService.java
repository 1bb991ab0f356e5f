// Stand-in for ZlwAudioRecorder (com.github.zhaolewei, served only by JitPack), a microphone
// recorder. There is no microphone here: recording captures silence for the elapsed time, writes it
// as a valid WAV file and reports through the listeners as the device recorder does.
package com.zlw.main.recorderlib.recorder;

/** Holds the recorder's current settings (the real one is an Android service that also records). */
public final class RecordService {
    private static RecordConfig currentConfig = new RecordConfig();

    private RecordService() {
    }

    public static RecordConfig getRecordConfig() {
        return currentConfig;
    }

    public static void setRecordConfig(RecordConfig config) {
        currentConfig = config;
    }
}
