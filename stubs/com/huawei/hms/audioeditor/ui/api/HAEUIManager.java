// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). No audio engine runs here: each job fails through its
// callback's error path, as the SDK does when its engine or key is unavailable.
package com.huawei.hms.audioeditor.ui.api;

import android.content.Context;

import com.huawei.hms.audioeditor.sdk.FailContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's editing screens. They can't start without the engine, so no draft is ever saved: the
 * draft list is empty and each draft operation fails for each draft id it is given.
 */
public final class HAEUIManager {
    private static final int ERROR_ENGINE_UNAVAILABLE = 1001;
    private static final HAEUIManager INSTANCE = new HAEUIManager();

    private HAEUIManager() {
    }

    public static HAEUIManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(AudioExportCallBack callback) {
    }

    public void launchEditorActivity(Context context, AudioEditorLaunchOption option, LaunchCallback callback) {
        callback.onFailed(ERROR_ENGINE_UNAVAILABLE, "audio editor engine unavailable");
    }

    public List<DraftInfo> getDraftList() {
        return new ArrayList<>();
    }

    public void updateProjectName(String draftId, String name, OperateCallback callback) {
        fail(callback, draftId);
    }

    public void copyProjectById(String draftId, String name, OperateCallback callback) {
        fail(callback, draftId);
    }

    public void deleteDrafts(List<String> draftIds, OperateCallback callback) {
        fail(callback, draftIds.toArray(new String[0]));
    }

    private static void fail(OperateCallback callback, String... draftIds) {
        FailContent content = new FailContent();
        for (String draftId : draftIds) {
            content.errList.add(new FailContent.ErrorDetail("draft not found: " + draftId));
        }
        callback.onFail(content);
    }

    public interface LaunchCallback {
        void onFailed(int errorCode, String errorMsg);
    }

    /** Called with the {@link FailContent} of an operation that failed. */
    public interface OperateCallback {
        void onFail(Object failContent);
    }
}
