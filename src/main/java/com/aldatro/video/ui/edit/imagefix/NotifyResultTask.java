/*
 * Main-thread ending of a SaveFileTask: it hands the source path to the task's callback, shows a
 * toast for where the file landed and asks MediaPublisher to scan it. copyToSystemSuccess picks
 * the camera-directory file held in saveFile; otherwise the toast and scan use path, the cache
 * video folder, plus name and extension.
 */
package com.aldatro.video.ui.edit.imagefix;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.utils.MediaPublisher;

import java.io.File;

class NotifyResultTask implements Runnable {
    final SaveFileTask task;
    final boolean copyToSystemSuccess;
    final String path;
    final File saveFile;

    NotifyResultTask(SaveFileTask task, boolean copyToSystemSuccess, String path, File saveFile) {
        this.task = task;
        this.copyToSystemSuccess = copyToSystemSuccess;
        this.path = path;
        this.saveFile = saveFile;
    }

    @Override
    public void run() {
        try {
            if (task.callback != null) {
                // The callback gets the original source path, not either saved copy.
                task.callback.onSaved(task.srcPath);
            }

            if (copyToSystemSuccess) {
                task.activity.showToast(task.activity.getResources().getString(R.string.save_camera_succeed));
            } else {
                task.activity.showToast(task.activity.getResources().getString(R.string.save_video_succeed, path + "/" + task.name + task.format.getExtension()));
            }

            String mimeType = task.format == ConvertFileManager.OutputFormat.GIF ? "image/gif" : "video/mp4";
            if (!copyToSystemSuccess) {
                MediaPublisher.scanFile((path + "/" + task.name + task.format.getExtension()), mimeType);
            } else {
                MediaPublisher.scanFile(saveFile.getAbsolutePath(), mimeType);
            }
        } catch (Exception e) {
            LogUtils.exception(ConvertFileManager.TAG, e);
        }

    }
}
