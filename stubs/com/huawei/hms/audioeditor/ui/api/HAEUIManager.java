// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). The kit's editing screens and project list: a launch
// opens no editor screen, but keeps its project as the kit does in draft mode, so the draft list
// and its rename, copy and delete work on the projects that launches made (in memory).
package com.huawei.hms.audioeditor.ui.api;

import android.content.Context;

import com.huawei.hms.audioeditor.sdk.FailContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Launching with files makes a new project (a draft in SAVE_DRAFT mode), named after the first
 * file; launching with a draft id opens that draft, or fails when there is none. Newest first.
 */
public final class HAEUIManager {
    private static final int ERROR_DRAFT_NOT_FOUND = 1002;
    private static final HAEUIManager INSTANCE = new HAEUIManager();

    private final List<DraftInfo> drafts = new ArrayList<>();

    private HAEUIManager() {
    }

    public static HAEUIManager getInstance() {
        return INSTANCE;
    }

    /** Nothing is exported without the editor screen, so the callback is never called. */
    public void setCallback(AudioExportCallBack callback) {
    }

    public synchronized void launchEditorActivity(Context context, AudioEditorLaunchOption option, LaunchCallback callback) {
        if (option.draftId != null) {
            if (find(option.draftId) == null) {
                callback.onFailed(ERROR_DRAFT_NOT_FOUND, "draft not found: " + option.draftId);
            }
            return;
        }
        if (option.draftMode == AudioEditorLaunchOption.DraftMode.SAVE_DRAFT && !option.filePaths.isEmpty()) {
            AudioInfo first = option.filePaths.get(0);
            String name = first.getAudioName() != null ? first.getAudioName() : new File(first.getAudioPath()).getName();
            drafts.add(0, new DraftInfo(UUID.randomUUID().toString(), name, System.currentTimeMillis(), 0L));
        }
    }

    public synchronized List<DraftInfo> getDraftList() {
        return new ArrayList<>(drafts);
    }

    public synchronized void updateProjectName(String draftId, String name, OperateCallback callback) {
        DraftInfo draft = find(draftId);
        if (draft == null) {
            fail(callback, draftId);
            return;
        }
        draft.setDraftName(name);
    }

    /** The copy takes the given name, or the draft's own name with "_copy" when none is given. */
    public synchronized void copyProjectById(String draftId, String name, OperateCallback callback) {
        DraftInfo draft = find(draftId);
        if (draft == null) {
            fail(callback, draftId);
            return;
        }
        String copyName = name == null || name.isEmpty() ? draft.getDraftName() + "_copy" : name;
        drafts.add(0, new DraftInfo(UUID.randomUUID().toString(), copyName, System.currentTimeMillis(), draft.getDraftDuration()));
    }

    public synchronized void deleteDrafts(List<String> draftIds, OperateCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String draftId : draftIds) {
            DraftInfo draft = find(draftId);
            if (draft == null) {
                missing.add(draftId);
            } else {
                drafts.remove(draft);
            }
        }
        if (!missing.isEmpty()) {
            fail(callback, missing.toArray(new String[0]));
        }
    }

    private DraftInfo find(String draftId) {
        for (DraftInfo draft : drafts) {
            if (draft.getDraftId().equals(draftId)) {
                return draft;
            }
        }
        return null;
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
