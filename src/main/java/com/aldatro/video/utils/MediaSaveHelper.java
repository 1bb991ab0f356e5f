/*
 * Saves images and MP4 videos into the device's shared media storage, copies audio files into a
 * "JYMusic" folder, and shows dialogs for sharing the results. saveMediaFile, saveVideoFile and
 * the two share helpers all go through saveMedia. saveMedia first tries insertIntoMediaStore, then
 * falls back to plain file copies. It returns its result synchronously and posts the toast and
 * media scan to the main thread through MainThreadHelper. The share helpers open an ImageTipDialog
 * only after a successful save, and showRenameDialog renames a file before passing it to
 * findMusicFile.
 */
package com.aldatro.video.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.widget.ImageTipDialog;
import com.aldatro.video.widget.InputDialog;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class MediaSaveHelper {
    /**
     * Tag used for every exception this class logs.
     */
    private static final String LOG_TAG = "y0";

    /**
     * Same as saveMedia with the toast enabled.
     */
    public static boolean saveMediaFile(String srcPath, Context context, String mediaFormat) {
        return saveMedia(srcPath, context, mediaFormat, true);
    }

    /**
     * Gets its result from three attempts in order: a MediaStore insert, a copy into the camera
     * directory, then a copy into MediaFileHelper.videoDir. Each later attempt runs only if every
     * earlier one returned false. The returned flag and the toast both reflect the first attempt
     * that succeeds.
     */
    public static boolean saveMedia(String srcPath, Context context, String mediaFormat, boolean showNotification) {
        // The random name is used only by the two fallback copies and the failure toast. The
        // MediaStore insert keeps the source file's own name.
        String srcName = UUID.randomUUID().toString();
        boolean insertIsSuccess = insertMedia(srcPath, context, mediaFormat);
        String destPath = MediaFileHelper.videoDir + "/" + srcName + "." + mediaFormat;
        if (!insertIsSuccess) {
            insertIsSuccess = MediaFileUtils.copyFile(MediaFileHelper.getCameraDirectory(), srcName + "." + mediaFormat, srcPath);
            if (insertIsSuccess) {
                destPath = MediaFileHelper.getCameraDirectory() + "/" + srcName + "." + mediaFormat;
            }
        }
        // Runs only when both the MediaStore insert and the camera-directory copy failed.
        if (!insertIsSuccess) {
            insertIsSuccess = MediaFileUtils.copyFile(MediaFileHelper.videoDir, srcName + "." + mediaFormat, srcPath);
            if (insertIsSuccess) {
                destPath = MediaFileHelper.videoDir + "/" + srcName + "." + mediaFormat;
            }
        }
        // The lambda below can only capture effectively final locals, so the results are copied
        // here.
        boolean finalInsertIsSuccess = insertIsSuccess;
        String finalDestPath = destPath;
        // The return value is computed before this runnable executes, so callers never wait for
        // the toast or the scan.
        MainThreadHelper.getInstance().runOnMain(() -> {
            try {
                // The toast depends on showNotification, but the media scan below runs either way.
                if (showNotification) {
                    if (finalInsertIsSuccess) {
                        Toast.makeText(JFTBaseApplication.instance, JFTBaseApplication.instance.getResources().getString(2131886667),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(JFTBaseApplication.instance,
                                JFTBaseApplication.instance.getResources().getString(2131886668,
                                        MediaFileHelper.getCacheDirPath(JFTBaseApplication.instance) + "/" + srcName + "." + mediaFormat),
                                Toast.LENGTH_LONG).show();
                    }
                }
                // Only "mp4", "jpg" and "png" trigger a scan. Because the toast is shown first in
                // the same try, an exception while showing it skips the scan.
                switch (mediaFormat) {
                    case "mp4":
                        MediaPublisher.scanFile(finalDestPath, "video/mp4");
                        break;
                    case "jpg":
                    case "png":
                        MediaPublisher.scanFile(finalDestPath, "image/*");
                        break;
                }
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
        });
        return finalInsertIsSuccess;
    }

    /**
     * Copies the file into a "JYMusic" folder and returns the new path. It tries the cache
     * directory, then external storage, then the cache directory again, and last external storage.
     * A copyFile result of 0 counts as success. Returns "" when every attempt fails.
     */
    public static String findMusicFile(String path, String fileName, Context context) {
        // An empty cache path skips the first three attempts and goes straight to the final
        // external-storage copy.
        String destPath = MediaFileHelper.getCacheDirPath(context);
        if (!TextUtils.isEmpty(destPath)) {
            try {
                destPath = FileUtils.joinPaths(destPath, "JYMusic", fileName);
                if (FileUtils.copyFile(path, destPath) == 0) {
                    return destPath;
                }
                destPath = FileUtils.joinPaths(MediaFileUtils.externalStoragePath, "JYMusic", fileName);
                if (FileUtils.copyFile(path, destPath) == 0) {
                    return destPath;
                }
                destPath = FileUtils.joinPaths(MediaFileHelper.getCacheDirPath(context), "JYMusic", fileName);
                if (FileUtils.copyFile(path, destPath) == 0) {
                    return destPath;
                }
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
        }
        // Reached when the cache path is empty, all three earlier copies failed, or one of them
        // threw. This attempt is outside the try, so an exception here reaches the caller.
        destPath = FileUtils.joinPaths(MediaFileUtils.externalStoragePath, "JYMusic", fileName);
        if (FileUtils.copyFile(path, destPath) == 0) {
            return destPath;
        }
        return "";
    }

    /**
     * The dialog's cancel button is labelled via setCancelText. Both buttons end in findMusicFile,
     * and only the confirm path shares the file.
     */
    public static void showRenameDialog(String path, Context context) {
        InputDialog inputDialog = new InputDialog(context, new InputDialog.InputCallback() {
            @Override
            public void cancel() {
                // Cancelling copies the file into "JYMusic" under its current name without
                // renaming it.
                MediaSaveHelper.findMusicFile(path, FilenameUtils.getName(path), context);
            }

            @Override
            public void sure(String nameInput) {
                // newPath stays the original path when the input is empty or the copy fails.
                String newPath = path;
                if (StringUtils2.isNotEmpty(nameInput)) {
                    // Renaming is a copy plus delete within the same directory, keeping the
                    // extension. For example, /a/b/x.mp3 with input "song" becomes /a/b/song.mp3.
                    String renamedPath = FileUtils.joinPaths(new File(path).getAbsoluteFile().getParent(),
                            nameInput + "." + FilenameUtils.getExtension(path));
                    if (FileUtils.copyFile(path, renamedPath) == 0) {
                        new File(path).delete();
                        newPath = renamedPath;
                    }
                }
                MediaSaveHelper.findMusicFile(newPath, FilenameUtils.getName(newPath), context);
                // Shares the renamed file in place, not the copy made in "JYMusic".
                MediaScanUtils.INSTANCE.shareAudio(context, newPath);
            }
        }, InputDialog.DialogType.INPUT, false);
        inputDialog.setHeadingText("修改音频文件名称")
                .setMessageText("存储路径：" + path)
                .setCancelText("分享");
        inputDialog.show();
    }

    /**
     * Creates a MediaStore row in DCIM/Camera, streams the file's bytes into it through the row's
     * content URI, then publishes it. Returns true only if every step succeeds. On any exception
     * it deletes the row it created, if one exists, and returns false.
     */
    public static boolean insertIntoMediaStore(Context context, String filePath, String mediaFormat) {
        // Only an exact "mp4" selects the video collection. Every other format is inserted as an
        // image.
        boolean isVideo = StringUtils2.isEqual(mediaFormat, "mp4");
        Uri uri = null;
        try {
            String directory = Environment.DIRECTORY_DCIM + "/Camera";

            String fileName = FilenameUtils.getName(filePath);

            ContentResolver resolver = context.getContentResolver();
            File file = null; // 声明 file 变量

            ContentValues contentValues = new ContentValues();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10.0 及以上
                contentValues.put(MediaColumns.RELATIVE_PATH, directory);
                contentValues.put(MediaColumns.TITLE, fileName);
                contentValues.put(MediaColumns.DISPLAY_NAME, fileName);
                // On this branch "jpg" and "png" get image types, and any other format is tagged
                // video/mp4.
                switch (mediaFormat) {
                    case "jpg":
                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        break;
                    case "png":
                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        break;
                    default:
                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
                }
                // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds.
                contentValues.put(MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                contentValues.put(MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                // The pending flag keeps the item hidden from other apps until it is cleared after
                // the bytes are written.
                contentValues.put(MediaColumns.IS_PENDING, 1);

                // 获取Uri
                if (isVideo) {
                    uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
                } else {
                    uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
                }
            } else {
                // 低于Android 10.0
                File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // mkdir creates only this one level, so DCIM itself must already exist.
                File cameraDir = new File(dcimDir.getAbsolutePath() + "/Camera");
                if (!cameraDir.exists()) {
                    cameraDir.mkdir();
                }
                file = new File(cameraDir, fileName); // 创建file

                contentValues.put(MediaColumns.TITLE, fileName);
                contentValues.put(MediaColumns.DISPLAY_NAME, fileName);
                if (isVideo) {
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
                } else {
                    if (StringUtils2.isEqual(mediaFormat, "jpg"))
                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    else
                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                }
                contentValues.put(MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                // The DATA column gives MediaStore the absolute file location on older releases.
                // The bytes are still written through the returned URI.
                contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

                // 插入媒体库
                if (isVideo) {
                    uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else {
                    uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
            }

            // 打开输出流并写入数据
            try (ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "w");
                 FileOutputStream fos = new FileOutputStream(fileDescriptor.getFileDescriptor());
                 FileInputStream fis = new FileInputStream(filePath)) {
                // Copies in 8 KB chunks. read returns -1 at end of file, which ends the loop.
                byte[] imageBuffer = new byte[8192];
                int xCount;
                while ((xCount = fis.read(imageBuffer)) > 0) {
                    fos.write(imageBuffer, 0, xCount);
                }
            }

            // Publishing differs by release: clear the pending flag on Android 10 and later, or
            // broadcast a scan request for the file before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear();
                contentValues.put(MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(uri, contentValues, null, null);
            } else {
                // 发送广播通知媒体库更新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            }

            return true;
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
            // A null uri, meaning insert returned null, makes openFileDescriptor throw and lands
            // here with nothing to delete. Otherwise the half-written row is removed so no empty
            // entry remains.
            if (uri != null) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception deleteError) {
                    LogUtils.exception(LOG_TAG, deleteError);
                }
            }
            return false;
        }
    }

    /**
     * Saves as jpg and, only on success, shows a preview dialog on the main thread whose buttons
     * share, open or dismiss.
     */
    public static boolean saveJpgAndShare(String path, Context context) {
        boolean saveSuccess = saveMediaFile(path, context, "jpg");
        if (saveSuccess) {
            MainThreadHelper.getInstance().runOnMain(() -> {
                try {
                    ImageTipDialog imageTipDialog = new ImageTipDialog(context);
                    imageTipDialog.setCallback(new ImageTipDialog.ImageTipCallback() {

                        @Override
                        public void onConfirm() {
                            imageTipDialog.dismiss();
                            // Shares the source path passed in, not the copy written by the save.
                            MediaScanUtils.INSTANCE.shareImage(context, path);
                        }

                        @Override
                        public void onDetail() {
                            if (!TextUtils.isEmpty(path)) {
                                // Opening the file leaves the dialog showing.
                                MediaUtils2.openFile(path, FilenameUtils.getName(path));
                            }
                        }

                        @Override
                        public void cancel() {
                            imageTipDialog.dismiss();
                        }
                    });
                    // Previews the source path rather than the saved copy.
                    imageTipDialog.showImage(path);
                } catch (Exception e) {
                    LogUtils.exception(LOG_TAG, e);
                }
            });
        }
        return saveSuccess;
    }

    public static boolean saveVideoFile(String path, Context context) {
        return saveMediaFile(path, context, "mp4");
    }

    /**
     * Video counterpart of saveJpgAndShare: it saves as mp4 and shares through shareVideo.
     */
    public static boolean saveVideoAndShare(String path, Context context) {
        boolean saveSuccess = saveVideoFile(path, context);
        if (saveSuccess) {
            MainThreadHelper.getInstance().runOnMain(() -> {
                try {
                    ImageTipDialog imageTipDialog = new ImageTipDialog(context);
                    imageTipDialog.setCallback(new ImageTipDialog.ImageTipCallback() {

                        @Override
                        public void onConfirm() {
                            imageTipDialog.dismiss();
                            MediaScanUtils.INSTANCE.shareVideo(context, path);
                        }

                        @Override
                        public void onDetail() {
                            if (!TextUtils.isEmpty(path)) {
                                MediaUtils2.openFile(path, FilenameUtils.getName(path));
                            }
                        }

                        @Override
                        public void cancel() {
                            imageTipDialog.dismiss();
                        }
                    });
                    // The video path is passed to the same showImage preview used for images.
                    imageTipDialog.showImage(path);
                } catch (Exception e) {
                    LogUtils.exception(LOG_TAG, e);
                }
            });
        }
        return saveSuccess;

    }

    /**
     * Thin wrapper so saveMedia's first attempt goes through insertIntoMediaStore.
     */
    private static boolean insertMedia(String srcPath, Context context, String mediaFormat) {
        return insertIntoMediaStore(context, srcPath, mediaFormat);
    }

}
