/*
 * Background step between the network reply and the main-thread handling: it decodes the Base64
 * audio in the response and writes it to the requested path.
 */
package com.aldatro.video.ui.edit.func;

import com.base.networkmodule.Base64Codec;
import com.aldatro.video.model.TtsDoBean;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;

import java.io.File;

// 这是在子线程保存文件的任务
class TtsSaveTask implements Runnable {
    final TtsRequestCallback callback;
    final TtsDoBean bean;

    TtsSaveTask(TtsRequestCallback callback, TtsDoBean bean) {
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void run() {
        // Whatever File comes back is handed to AudioFileReadyTask on the main thread, which
        // treats null as a failed write.
        File file = FileUtils.writeBytesToFile(Base64Codec.decode(bean.data.rawData), callback.filePath);
        MainThreadHelper.getInstance().runOnMain(new AudioFileReadyTask(this, file));
    }
}
