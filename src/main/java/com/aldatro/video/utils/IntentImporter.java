/*
 * Imports files that other apps open through ACTION_VIEW intents. handleIntent dispatches on MIME
 * type, and audio goes to MediaFileHelper. .jy.zip drafts are copied to the temp download
 * directory, extracted into a fresh timestamped folder and passed to
 * DevelopActivity.importTemplate. TTF fonts are copied into the app's private fonts directory,
 * followed by a RefreshLocalFontEvent. Content URIs are read through the ContentResolver; other
 * schemes are resolved to a file path first.
 */
package com.aldatro.video.utils;

import android.content.Intent;
import android.net.Uri;

import com.hjq.toast.ToastUtils;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.ziputils.zip.IZip4jCallback;
import com.base.basetoolutilsmodule.ziputils.zip.ZipManager;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.RefreshLocalFontEvent;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.other.DevelopActivity;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class IntentImporter {
    private static void importFont(JFTBaseActivity activity, Uri uri) {
        try {
            // The copied font keeps the last segment of the URI path as its file name inside
            // filesDir/fonts.
            String fontDir = FileUtils.joinPaths(activity.getFilesDir().getAbsolutePath(), "fonts");
            String fontPath = FileUtils.joinPaths(fontDir, FilenameUtils.getName(uri.getPath()));
            if (!new File(fontDir).exists()) {
                new File(fontDir).mkdirs();
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                InputStream is = activity.getContentResolver().openInputStream(uri);
                OutputStream os = new FileOutputStream(fontPath);
                // The toast and event only follow a successful copy; a false result ends without
                // feedback.
                if (com.aldatro.video.ui.editor.file.FileUtils.copyStream(is, os)) {
                    ToastUtils.show("已导入字体");
                    EventBus.getDefault().post(new RefreshLocalFontEvent());
                }
            } else {
                String localPath = MediaFileUtils.getPathFromUri(activity, uri);
                // A non-content URI that can't be resolved to a path is dropped without feedback.
                if (StringUtils2.isEmpty(localPath))
                    return;
                com.aldatro.video.ui.editor.file.FileUtils.copyFile(localPath, fontPath);
                EventBus.getDefault().post(new RefreshLocalFontEvent());
                ToastUtils.show("已导入字体");
            }
        } catch (Exception e) {
            LogUtils.exception("IntentResolver", e);
        }
    }

    private static void importDraftZip(JFTBaseActivity activity, Uri uri) {
        // The loading indicator is raised on the calling thread before the work moves to the
        // background. Each branch below ends by dismissing it, either directly or through
        // unzipDraft's onFinish.
        activity.showLoadingDelayed(BaseEditHandler.LoadingType.Importing);
        MainThreadHelper.getInstance().runOnBackground(() -> {
            try {
                String zipPath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), FilenameUtils.getName(uri.getPath()));
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    InputStream is = activity.getContentResolver().openInputStream(uri);
                    OutputStream os = new FileOutputStream(zipPath);
                    if (FileUtils.copyStream(is, os)) {
                        unzipDraft(activity, zipPath);
                    } else {
                        activity.dismissLoadingLater();
                    }
                } else {
                    String localPath = MediaFileUtils.getPathFromUri(activity, uri);
                    if (StringUtils2.isEmpty(localPath)) {
                        activity.dismissLoadingLater();
                        return;
                    }
                    FileUtils.copyFile(localPath, zipPath);
                    unzipDraft(activity, zipPath);
                }
            } catch (Exception e) {
                LogUtils.exception("IntentResolver", e);
                activity.dismissLoadingLater();
                ToastUtils.show("导入草稿失败");
            }
        });
    }

    private static void unzipDraft(JFTBaseActivity activity, String zipPath) {
        // A millisecond timestamp gives each extraction its own folder under the temp download
        // directory.
        String outputPath = FileUtils.joinPaths(FileUtils.getTmpDownloadDir(), String.valueOf(System.currentTimeMillis()));
        new File(outputPath).mkdirs();
        ZipManager.unzip(zipPath, outputPath, "~jianyingdrafts!", new IZip4jCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish(boolean zipSucceeded) {
                // The zip is deleted whatever zipSucceeded says. Success is judged by whether the
                // output folder has any entries, and an empty or unlistable folder ends the import
                // without feedback.
                activity.dismissLoadingLater();
                FileUtils.deleteFileOrDirectory(zipPath);
                if (new File(outputPath).listFiles() == null || new File(outputPath).listFiles().length == 0) {
                    return;
                }
                DevelopActivity.importTemplate(activity, outputPath, () -> {
                    activity.showToast("导入草稿完成");
                    // The extracted folder is removed on a background thread, and only after
                    // importTemplate reports completion.
                    MainThreadHelper.getInstance().runOnBackground(() -> FileUtils.deleteFileOrDirectory(outputPath));
                });
            }

            @Override
            public void onStart() {

            }
        });
    }

    public static void handleIntent(JFTBaseActivity activity) {
        Intent intent = activity.getIntent();
        if (intent == null)
            return;
        //判断Intent动作是View
        if (Objects.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String intentType = intent.getType();
            if (intentType == null)
                return;
            if (intentType.startsWith("audio")) {
                // The intent is cleared before it is handled, so a later call on the same activity
                // returns at the null check and the file is not imported twice.
                activity.setIntent(null);
                // 音频文件
                Uri audioUri = intent.getData();
                if (audioUri != null) {
                    MediaFileHelper.copyAudioToLocal(activity, audioUri);
                }
            }
            // The zip type must match exactly and case-sensitively, and the file name must also
            // end in .jy.zip. The font type below is compared case-insensitively.
            if (intentType.equals("application/zip")) {
                activity.setIntent(null);
                Uri zipUri = intent.getData();
                if (zipUri != null && StringUtils2.endsWith(FilenameUtils.getName(zipUri.getPath()), ".jy.zip")) {
                    importDraftZip(activity, zipUri);
                }
            }
            if (intentType.equalsIgnoreCase("font/ttf")) {
                activity.setIntent(null);
                Uri fontZip = intent.getData();
                if (fontZip != null) {
                    importFont(activity, fontZip);
                }
            }
        }
    }
}
