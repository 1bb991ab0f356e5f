// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). No audio engine runs here: each job fails through its
// callback's error path, as the SDK does when its engine or key is unavailable.
package com.huawei.hms.audioeditor.sdk;

import java.util.List;

public final class HAELocalAudioSeparationFile {
    private static final HAELocalAudioSeparationFile INSTANCE = new HAELocalAudioSeparationFile();

    private HAELocalAudioSeparationFile() {
    }

    public static HAELocalAudioSeparationFile getInstance() {
        return INSTANCE;
    }

    public void setInstruments(List<String> instruments) {
    }

    public void startSeparationTask(String inAudioPath, String outAudioDir, String outAudioName,
            AudioSeparationCallBack callBack) {
        Engine.fail(() -> callBack.onFail(Engine.ERROR_ENGINE_UNAVAILABLE));
    }

    /** Every task has already failed, so none is left to cancel. */
    public void cancelAllTasks() {
    }
}
