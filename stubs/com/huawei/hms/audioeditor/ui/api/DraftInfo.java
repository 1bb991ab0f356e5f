// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). No audio engine runs here: each job fails through its
// callback's error path, as the SDK does when its engine or key is unavailable.
package com.huawei.hms.audioeditor.ui.api;

public class DraftInfo {
    private final String draftId;
    private String draftName;
    private final long draftUpdateTime;
    private final long draftDuration;

    public DraftInfo(String draftId, String draftName, long draftUpdateTime, long draftDuration) {
        this.draftId = draftId;
        this.draftName = draftName;
        this.draftUpdateTime = draftUpdateTime;
        this.draftDuration = draftDuration;
    }

    public String getDraftId() {
        return draftId;
    }

    public String getDraftName() {
        return draftName;
    }

    public void setDraftName(String draftName) {
        this.draftName = draftName;
    }

    public long getDraftUpdateTime() {
        return draftUpdateTime;
    }

    public long getDraftDuration() {
        return draftDuration;
    }
}
