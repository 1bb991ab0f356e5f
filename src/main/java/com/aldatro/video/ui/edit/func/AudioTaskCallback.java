/*
 * Receives the path of the composed audio from TimelineCompiler and stores it in the activity's
 * history under the name computed for the original speech file.
 */
package com.aldatro.video.ui.edit.func;

import com.aldatro.video.ui.edit.imagefix.TimelineCompiler;

// 音频合成完成的回调
class AudioTaskCallback implements TimelineCompiler.ResultListener {
    final AudioFileReadyTask task;

    AudioTaskCallback(AudioFileReadyTask task) {
        this.task = task;
    }

    @Override
    public void onResult(String filePath) {
        TtsRequestCallback callback = task.saveTask.callback;
        callback.activity.addAudioToHistory(filePath, callback.fileName);
    }
}
