/*
 * Receives the result of the vocal separation job that MusicEditHandler starts. When the job
 * finishes, each result whose instrument is "vocals" is queued on the main thread as a
 * SeparationResultTask, then the loading dialog is closed. On failure the dialog is closed, a
 * toast is shown and the error is logged. The per-result and cancel callbacks do nothing. The
 * handler, output name and source music it keeps are read by SeparationResultTask.
 */
package com.aldatro.video.ui.edit.handler;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.huawei.hms.audioeditor.sdk.AudioSeparationCallBack;
import com.huawei.hms.audioeditor.sdk.bean.SeparationBean;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.utils.MainThreadHelper;

import java.util.List;

class VocalSeparationCallback implements AudioSeparationCallBack {
    final MusicEditHandler handler;
    final String outputName;
    final MediaAssetsComposition.AttachedMusic music;

    VocalSeparationCallback(MusicEditHandler handler, String outputName, MediaAssetsComposition.AttachedMusic music) {
        this.handler = handler;
        this.outputName = outputName;
        this.music = music;
    }

    @Override
    public void onResult(SeparationBean bean) {

    }

    @Override
    public void onFinish(List<SeparationBean> list) {
        for (SeparationBean bean : list) {
            if (bean.instrument.equals("vocals")) {
                MainThreadHelper.getInstance().runOnMain(new SeparationResultTask(this, bean));
            }
        }
        // Dismissal runs right after the tasks are queued, whether or not any result matched
        // "vocals".
        handler.dismissLoadingDialogAsync();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFail(int errorCode) {
        handler.dismissLoadingDialogAsync();
        handler.getActivity2().showToast("人声分离失败");
        LogUtils.error(handler.className, "人声分离失败");
    }
}
