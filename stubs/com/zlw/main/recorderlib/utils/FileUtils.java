// Stand-in for ZlwAudioRecorder (com.github.zhaolewei, served only by JitPack), a microphone
// recorder. There is no microphone here: recording captures silence for the elapsed time, writes it
// as a valid WAV file and reports through the listeners as the device recorder does.
package com.zlw.main.recorderlib.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && !path.trim().isEmpty() && isFileExists(new File(path));
    }

    public static boolean createOrExistsDir(File dir) {
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }
}
