// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). No audio engine runs here: each job fails through its
// callback's error path, as the SDK does when its engine or key is unavailable.
package com.huawei.hms.audioeditor.ui.api;

import java.util.List;

public final class AudioEditorLaunchOption {
    private AudioEditorLaunchOption() {
    }

    public enum DraftMode {
        SAVE_DRAFT
    }

    public static final class Builder {
        public Builder setFilePaths(List<AudioInfo> audioInfos) {
            return this;
        }

        public Builder setCustomMenuList(List<Integer> menus) {
            return this;
        }

        public Builder setSecondMenuList(List<Integer> menus) {
            return this;
        }

        public Builder setDraftMode(DraftMode draftMode) {
            return this;
        }

        public Builder setDraftId(String draftId) {
            return this;
        }

        public Builder setExportPath(String exportPath) {
            return this;
        }

        public AudioEditorLaunchOption build() {
            return new AudioEditorLaunchOption();
        }
    }
}
