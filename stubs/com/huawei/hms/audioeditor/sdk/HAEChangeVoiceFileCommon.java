// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). No audio engine runs here: each job fails through its
// callback's error path, as the SDK does when its engine or key is unavailable.
package com.huawei.hms.audioeditor.sdk;

public class HAEChangeVoiceFileCommon {
    public void changeVoiceType(VoiceTypeCommon voiceType) {
    }

    public void applyAudioFile(String inAudioPath, String outAudioDir, String outAudioName, ChangeSoundCallback callback) {
        Engine.fail(() -> callback.onFail(Engine.ERROR_ENGINE_UNAVAILABLE));
    }
}
