// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). No audio engine runs here: each job fails through its
// callback's error path, as the SDK does when its engine or key is unavailable.
package com.huawei.hms.audioeditor.ui.api;

public class AudioInfo {
    private final String audioPath;
    private String audioName;

    public AudioInfo(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }
}
