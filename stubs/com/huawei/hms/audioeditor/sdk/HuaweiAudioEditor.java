// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). No audio engine runs here: each job fails through its
// callback's error path, as the SDK does when its engine or key is unavailable.
package com.huawei.hms.audioeditor.sdk;

/** The editor session of the SDK's editing screens, which never open here. */
public final class HuaweiAudioEditor {
    private HuaweiAudioEditor() {
    }

    public void saveProject(SaveProjectCallback callback) {
        callback.onFailed(Engine.ERROR_ENGINE_UNAVAILABLE, "audio editor engine unavailable");
    }

    public interface SaveProjectCallback {
        void onFailed(int errorCode, String errorMsg);
    }
}
