// Stand-in for ZlwAudioRecorder (com.github.zhaolewei, served only by JitPack), a microphone
// recorder. There is no microphone here: recording captures silence for the elapsed time, writes it
// as a valid WAV file and reports through the listeners as the device recorder does.
package com.zlw.main.recorderlib.utils;

import android.util.Log;

public final class Logger {
    /** Set by RecordManager.init. */
    public static boolean enabled;

    private Logger() {
    }

    public static void e(String tag, String format, Object... args) {
        if (enabled) {
            Log.e(tag, String.format(format, args));
        }
    }
}
