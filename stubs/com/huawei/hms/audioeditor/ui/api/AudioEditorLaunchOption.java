// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). The launch options: the audio files a new project
// starts from, or the draft a launch opens, and whether the project is kept as a draft.
package com.huawei.hms.audioeditor.ui.api;

import java.util.ArrayList;
import java.util.List;

public final class AudioEditorLaunchOption {
    final List<AudioInfo> filePaths;
    final DraftMode draftMode;
    final String draftId;

    private AudioEditorLaunchOption(Builder builder) {
        filePaths = builder.filePaths;
        draftMode = builder.draftMode;
        draftId = builder.draftId;
    }

    public enum DraftMode {
        SAVE_DRAFT
    }

    public static final class Builder {
        private List<AudioInfo> filePaths = new ArrayList<>();
        private DraftMode draftMode;
        private String draftId;

        public Builder setFilePaths(List<AudioInfo> audioInfos) {
            filePaths = audioInfos;
            return this;
        }

        public Builder setCustomMenuList(List<Integer> menus) {
            return this;
        }

        public Builder setSecondMenuList(List<Integer> menus) {
            return this;
        }

        public Builder setDraftMode(DraftMode draftMode) {
            this.draftMode = draftMode;
            return this;
        }

        public Builder setDraftId(String draftId) {
            this.draftId = draftId;
            return this;
        }

        public Builder setExportPath(String exportPath) {
            return this;
        }

        public AudioEditorLaunchOption build() {
            return new AudioEditorLaunchOption(this);
        }
    }
}
