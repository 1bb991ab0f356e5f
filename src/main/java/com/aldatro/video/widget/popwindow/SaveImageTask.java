/*
 * Background task that copies the picked image into the cache and then submits it for upload, or
 * submits the source path if the copy fails.
 */
package com.aldatro.video.widget.popwindow;

import base.media.app.download.FileDownloader;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import org.apache.commons.io.FilenameUtils;

class SaveImageTask implements Runnable {
    final ImageLoadTarget target;

    SaveImageTask(ImageLoadTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        try {
            // The target is <cacheDir>/img/ plus the source's base name with a .png suffix; for
            // example, /sdcard/DCIM/a.jpg becomes <cacheDir>/img/a.png.
            String path = MediaFileHelper.getCacheDirPath(target.callback.dialog.getContext()) + "/img/" + FilenameUtils.getBaseName(target.path) + ".png";
            boolean isSuccess = FileDownloader.download(target.path, 200, path);
            if (isSuccess) {
                target.callback.dialog.submitTask(path);
            } else {
                // If the copy fails, the original path is uploaded instead of giving up.
                target.callback.dialog.submitTask(target.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            target.callback.activity.showToast("图片保存失败");
        }
    }
}
