// Stand-in for ZlwAudioRecorder (com.github.zhaolewei, served only by JitPack), a microphone
// recorder. There is no microphone here: recording captures silence for the elapsed time, writes it
// as a valid WAV file and reports through the listeners as the device recorder does.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordFftDataListener {
    void onFftData(byte[] data);
}
