/*
 * Stand-in for com.lansosdk.box.AudioRecorder, an internal of the LanSong video SDK (vendor jar with
 * native code, served by no registry): records the microphone. There is no microphone here: the
 * recording is a placeholder M4A file, written when recording stops.
 */
package com.lansosdk.box;

public class AudioRecorder {
    private String path;
    private boolean recording;

    public void start() {
        path = FileUtils.newPath("m4a");
        recording = true;
    }

    public void pause() {
        recording = false;
    }

    public void resume() {
        recording = path != null;
    }

    public void stop() {
        if (path != null) {
            FileUtils.writePlaceholder(path);
        }
        recording = false;
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }
}
