/*
 * Copies the saved file from a SaveFileTask into a fixed subfolder under the storage root, named
 * with the task's name and extension; nothing happens if the root path is empty.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.text.TextUtils;

import com.aldatro.video.ui.editor.file.FileUtils;

class MusicFolderTask implements Runnable {
    final SaveFileTask task;

    MusicFolderTask(SaveFileTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String downloadPath = FileUtils.getStorageRootPath(task.activity, false);
        if (!TextUtils.isEmpty(downloadPath)) {
            FileUtils.copyFile(task.srcPath, downloadPath + "/JYMusic/" + task.name + task.format.getExtension());
        }
    }
}
