/*
 * Builds download jobs for template resources and prepares bundled asset folders in the external
 * files directory. downloadResources turns up to four URL lists into FileDownloader.DownloadItem
 * entries, each with a target folder and file name, and passes the batch to
 * FileDownloader.downloadAll. downloadComposition first queues the asset preparation, then reads
 * the four lists from a TemplateMediaAssetsComposition and passes them on. The unzip helpers keep
 * flags in the activity's shared config, so an archive is unpacked again only while its flag is
 * not true.
 */
package com.aldatro.video.ui.same;

import android.content.Context;

import base.media.app.download.FileDownloader;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;

import com.aldatro.video.utils.FileNameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResourceDownloader {
    private static final String TAG = "h0";
    private Context context;
    /**
     * Used only for unzipping bundled archives; the path helpers are called statically.
     */
    private MediaFileHelper resourceHelper;

    public ResourceDownloader(Context context) {
        this.context = context;
        this.resourceHelper = new MediaFileHelper();
    }

    /**
     * Every animation URL goes to the same jy_animation folder, named through
     * FileNameUtils.getCacheName from the URL's file name. The other three lists instead take both
     * folder and name from MediaFileHelper.getCachedFilePath. A null list adds nothing.
     */
    private void addAnimEntries(List<String> transList, List<FileDownloader.DownloadItem> localItems) {
        if (transList == null) return;
        for (String url : transList) {
            String cacheDir = MediaFileHelper.getExternalFilesDirPath(context) + "/jy_animation/";
            localItems.add(new FileDownloader.DownloadItem(url, cacheDir, FileNameUtils.getCacheName(FileUtils.getFileName(url)), true,true));
        }
    }

    /**
     * Splits each cached path into parent folder and file name, so a cached path of dir/x.zip is
     * queued as folder dir and name x.zip. A null list adds nothing.
     */
    private void addEffectEntries(List<String> entries, List<FileDownloader.DownloadItem> localItems) {
        if (entries == null) return;
        for (String url : entries) {
            String pathString = MediaFileHelper.getCachedFilePath(url);
            File entity = new File(pathString);
            String cacheDir = entity.getParent();
            localItems.add(new FileDownloader.DownloadItem(url, cacheDir, entity.getName(), true, true));
        }
    }

    /**
     * Same path split as addEffectEntries, applied to LUT URLs.
     */
    private void addLutEntries(List<String> entries, List<FileDownloader.DownloadItem> localItems) {
        if (entries == null) return;
        for (String url : entries) {
            String pathString = MediaFileHelper.getCachedFilePath(url);
            File entity = new File(pathString);
            String cacheDir = entity.getParent();
            localItems.add(new FileDownloader.DownloadItem(url, cacheDir, entity.getName(), true, true));
        }
    }

    /**
     * Same path split as addEffectEntries, applied to transition URLs.
     */
    private void addTransEntries(List<String> fileUrls, List<FileDownloader.DownloadItem> localItems) {
        if (fileUrls == null) return;
        for (String url : fileUrls) {
            String pathString = MediaFileHelper.getCachedFilePath(url);
            File entity = new File(pathString);
            String cacheDir = entity.getParent();
            localItems.add(new FileDownloader.DownloadItem(url, cacheDir, entity.getName(), true, true));
        }
    }

    /**
     * Unzips the shader archive only while hasShaderEffects11 is not true. The flag becomes true
     * only in onFinish. An IOException logs the error and writes false, so the next call tries
     * again.
     */
    private void ensureShaderEffects(JFTBaseActivity activity) {
        if (resourceHelper != null) {
            try {
                if (!activity.getSharedConfig().getBoolean("hasShaderEffects11")) {
                    resourceHelper.unzipFromAssets(activity, "jy_effect_shaders.zip", MediaFileHelper.getExternalFilesDirPath(activity) + "/jy_effect_shaders", true, new MediaFileHelper.UnzipListener() {
                        @Override
                        public void onFinish() {
                            activity.getSharedConfig().putBoolean("hasShaderEffects11", true);
                        }

                        @Override
                        public void onProgress(float progressRatio) {
                        }
                    });
                }
            } catch (IOException e) {
                LogUtils.exception(TAG, e);
                activity.getSharedConfig().putBoolean("hasShaderEffects11", false);
            }
        }
    }

    /**
     * Same flag rule as ensureShaderEffects, using the hasShape key; it fills the folder that
     * getMaskPath points into.
     */
    private void ensureMaskShapes(JFTBaseActivity activity) {
        if (resourceHelper != null) {
            try {
                if (!activity.getSharedConfig().getBoolean("hasShape")) {
                    resourceHelper.unzipFromAssets(activity, "jy_mask.zip", MediaFileHelper.getExternalFilesDirPath(activity) + "/jy_mask", true, new MediaFileHelper.UnzipListener() {
                        @Override
                        public void onFinish() {
                            activity.getSharedConfig().putBoolean("hasShape", true);
                        }

                        @Override
                        public void onProgress(float progressRatio) {
                        }
                    });
                }
            } catch (IOException e) {
                LogUtils.exception(TAG, e);
                activity.getSharedConfig().putBoolean("hasShape", false);
            }
        }
    }

    /**
     * Only the animation list needs the activity to be built.
     */
    private void addCompositionResources(JFTBaseActivity activity, TemplateMediaAssetsComposition composition, FileDownloader.DownloadCallback callback) {
        downloadResources(
                composition.getRemoteTransResource(),
                composition.getRemoteEffectResource(),
                composition.getRemoteAnimResource(activity),
                composition.getRemoteLutEffect(), callback
        );
    }

    /**
     * Queues effects, animations, LUTs, then transitions, and any list may be null. The callback
     * must be non-null: an empty queue calls onDownloadSuccess on it directly, on the calling
     * thread.
     */
    public void downloadResources(
            List<String> transitions,
            List<String> effects,
            List<String> animations,
            List<String> luts,
            FileDownloader.DownloadCallback callback
    ) {
        List<FileDownloader.DownloadItem> localItems = new ArrayList<>();
        addEffectEntries(effects, localItems);
        addAnimEntries(animations, localItems);
        addLutEntries(luts, localItems);
        addTransEntries(transitions, localItems);
        // Example: four null or empty lists leave localItems empty, so success is reported and no
        // download starts.
        if (localItems.isEmpty()) {
            callback.onDownloadSuccess();
            return;
        }

        // 需要执行的任务
        FileDownloader.downloadAll(localItems, callback);
    }


    /**
     * Uses the context passed in, not the stored one. A null maskName is concatenated as the text
     * "null".
     */
    public String getMaskPath(Context context,String maskName) {
        return MediaFileHelper.getExternalFilesDirPath(context) + "/jy_mask/"+maskName;
    }

    /**
     * Queues three separate background jobs and returns without waiting for them. Each copy job
     * runs only when its folder is missing, is not a directory, cannot be listed or is empty, so a
     * folder holding any file is left as it is.
     */
    public void prepareDirectories(JFTBaseActivity activity, MProgressBarDialog callback) {
        MainThreadHelper.getInstance().runOnBackground(() -> ensureShaderEffects(activity));

        MainThreadHelper.getInstance().runOnBackground(() -> {
            File file = new File(MediaFileHelper.getExternalFilesDirPath(activity) + File.separator + "jy_new_trans");
            // File.listFiles returns null for a non-directory or on an I/O error, so the null test
            // must come before reading length.
            if (!file.exists() || file.listFiles() == null || file.listFiles().length == 0) {
                MediaUtils2.copyAssets(JFTBaseApplication.instance, "jy_new_trans", file.getPath());
            }
        });

        MainThreadHelper.getInstance().runOnBackground(() -> {
            // Same check-then-copy rule, for the anim_dance asset folder.
            File file = new File(MediaFileHelper.getExternalFilesDirPath(activity) + File.separator + "anim_dance");
            if (!file.exists() || file.listFiles() == null || file.listFiles().length == 0) {
                MediaUtils2.copyAssets(JFTBaseApplication.instance, "anim_dance", file.getPath());
            }
        });
    }

    /**
     * Runs on the executor from getExecutor(), not on MainThreadHelper.
     */
    public void ensureMaskShapesAsync(JFTBaseActivity activity) {
        JFTBaseApplication.instance.getExecutor().execute(() -> {
            ensureMaskShapes(activity);
        });
    }

    /**
     * If composition is null, only the asset preparation runs and the callback is never called.
     */
    public void downloadComposition(JFTBaseActivity activity, TemplateMediaAssetsComposition composition, FileDownloader.DownloadCallback callback) {
        prepareDirectories(activity, null);
        if (composition != null) {
            addCompositionResources(activity, composition,callback);
        }
    }
}
