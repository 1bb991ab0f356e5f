/*
 * Background job behind ConvertFileManager.saveToAlbum. It copies srcPath to the camera directory
 * under name plus extension; if that copy fails, it copies into the cache video folder and into
 * MediaFileHelper.videoDir instead. GIFs also queue a MusicFolderTask. Then NotifyResultTask is
 * posted to the main thread with the result, and its fields are package-visible so both helper
 * tasks can read them.
 */
package com.aldatro.video.ui.edit.imagefix;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;

import java.io.File;

/**
 * 在后台线程中把文件保存到相册
 */
class SaveFileTask implements Runnable {
    final String name;
    final ConvertFileManager.OutputFormat format;
    final String srcPath;
    final JFTBaseActivity activity;
    final ConvertFileManager.SaveCallback callback;
    final ConvertFileManager outer;

    SaveFileTask(ConvertFileManager convertFileManager, String name, ConvertFileManager.OutputFormat format, String srcPath, JFTBaseActivity activity, ConvertFileManager.SaveCallback callback) {
        this.outer = convertFileManager;
        this.name = name;
        this.format = format;
        this.srcPath = srcPath;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        File saveFile = new File(MediaFileHelper.getCameraDirectory() + "/" + name + format.getExtension());
        // The result of this single attempt decides both the fallback copies and the toast and
        // scan in NotifyResultTask.
        boolean copyToSystemSuccess = MediaFileUtils.copyFile(MediaFileHelper.getCameraDirectory(), name + format.getExtension(), srcPath);
        String path = MediaFileHelper.getCacheDirPath(activity) + "/video";
        if (!copyToSystemSuccess) {
            MediaFileUtils.copyFile(path, name + format.getExtension(), srcPath);
            MediaFileUtils.copyFile(MediaFileHelper.videoDir, name + format.getExtension(), srcPath);
        }

        if (format == ConvertFileManager.OutputFormat.GIF) {
            // Queued on its own background job, so this copy may still be running when the result
            // is reported.
            MainThreadHelper.getInstance().runOnBackground(new MusicFolderTask(this));
        }

        MainThreadHelper.getInstance().runOnMain(new NotifyResultTask(this, copyToSystemSuccess, path, saveFile));
    }
}
