/*
 * Main-thread task that adds one separated vocal result as new music through addMusic, using the
 * callback's output name and the source music's start time.
 */
package com.aldatro.video.ui.edit.handler;

import com.huawei.hms.audioeditor.sdk.bean.SeparationBean;

class SeparationResultTask implements Runnable {
    final VocalSeparationCallback callback;
    final SeparationBean bean;

    SeparationResultTask(VocalSeparationCallback callback, SeparationBean bean) {
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void run() {
        callback.handler.addMusic(callback.outputName, bean.outAudioPath, callback.music.startTime);
    }
}
