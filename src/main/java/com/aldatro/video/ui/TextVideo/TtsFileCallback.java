package com.aldatro.video.ui.TextVideo;

import com.aldatro.video.ui.editor.file.FileUtils;

class TtsFileCallback implements TextVideoEditActivity.ResultCallback {
    final TtsRequestCallback owner;

    TtsFileCallback(TtsRequestCallback owner) {
        this.owner = owner;
    }

    /**
     * Attaches a track from the expected path when the download succeeded, then passes the result
     * on.
     */
    @Override
    public void onResult(Boolean success) {
        TtsRequestCallback outer = owner;
        if (Boolean.TRUE.equals(success)) {
            outer.activity.addMusicFromFile(outer.entity, FileUtils.joinPaths(outer.directory, outer.fileName));
        }
        owner.resultCallback.onResult(success);
    }
}
