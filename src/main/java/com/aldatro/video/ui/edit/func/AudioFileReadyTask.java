/*
 * Runs on the main thread once the speech from the reply has been written to disk. It ends the
 * loading indicator and, when a file came back, either composes it with the chosen background
 * track through TimelineCompiler or records it in history directly.
 */
package com.aldatro.video.ui.edit.func;

import com.aldatro.video.ui.edit.imagefix.TimelineCompiler;

import java.io.File;

// 这是保存文件完成后的处理
class AudioFileReadyTask implements Runnable {
    final TtsSaveTask saveTask;
    final File file;

    AudioFileReadyTask(TtsSaveTask saveTask, File file) {
        this.saveTask = saveTask;
        this.file = file;
    }

    @Override
    public void run() {
        TtsRequestCallback callback = saveTask.callback;
        // Loading ends before the null check, so a failed write still clears the indicator.
        callback.activity.dismissLoadingLater();
        // A null file means nothing was written, so no message is shown and nothing is added to
        // history.
        if (file == null) {
            return;
        }
        callback.showMessage("语音转换成功");
        // selectedAudio is read now, not when the request was sent, so clearing the background
        // track while the reply is pending skips the compose step.
        if (callback.activity.selectedAudio != null) {
            TimelineCompiler p = TimelineCompiler.getInstance();
            TextAudioActivity activity = callback.activity;
            // The trim start, trim percent and live window are taken from the activity at this
            // moment, and the composed result arrives in AudioTaskCallback.
            p.startCompose(activity, callback.filePath, activity.selectedAudio.path, activity.trimStartTime, activity.trimStartPercent, activity.mLiveWindow, new AudioTaskCallback(this));
        } else {
            // Without a background track, the written speech file itself becomes the history
            // entry.
            callback.activity.addAudioToHistory(callback.filePath, callback.fileName);
        }
    }
}
