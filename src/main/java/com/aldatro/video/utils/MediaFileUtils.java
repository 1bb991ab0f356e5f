package com.aldatro.video.utils;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.picselect.PictureSelectionBuilder;
import com.aldatro.video.ui.picselect.PictureSelectorLauncher;
import com.aldatro.video.widget.popwindow.AudioPlayPopWindow;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnQueryDataResultListener;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.model.LocalMediaPageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Media helpers shared by the screens: the media pickers (PictureSelector with the app's own
 * picker screen), saving and copying into the gallery, audio previews, and the timeline's
 * time↔pixel scale (see {@link DimensionUtils}).
 */
public class MediaFileUtils {
    private static final String TAG = "MediaFileUtils";
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final List<String> IMAGE_FORMATS = Arrays.asList("jpg", "jpeg", "png", "webp", "bmp");
    private static MediaPlayer previewPlayer;

    /** Adjusts a picker before it opens. */
    public interface PickerOptions {
        void apply(PictureSelectionBuilder builder);
    }

    // ------------------------------------------------------------------ screen and timeline

    public static int getScreenWidth(Context context) {
        return DimensionUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DimensionUtils.getScreenHeight(context);
    }

    public static int dpToPx(Context context, double dp) {
        return DimensionUtils.dpToPx(context, dp);
    }

    public static double getPixelPerMicrosecond(Context context) {
        return DimensionUtils.getPixelPerMicrosecond(context);
    }

    public static int timeToPixels(long durationUs, Context context) {
        return DimensionUtils.timeToPixels(durationUs, context);
    }

    public static long pixelsToTime(double pixels, Context context) {
        return DimensionUtils.pixelsToTime(pixels, context);
    }

    /** Panels appear sliding up by distance and disappear sliding down by it. */
    public static LayoutTransition createLayoutTransition(Context context, float distance) {
        LayoutTransition transition = new LayoutTransition();
        transition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(null, "translationY", distance, 0f));
        transition.setAnimator(LayoutTransition.DISAPPEARING, ObjectAnimator.ofFloat(null, "translationY", 0f, distance));
        transition.setDuration(200);
        return transition;
    }

    // ------------------------------------------------------------------ pickers

    private static PictureSelectionBuilder picker(Activity activity, int chooseMode, int max) {
        return new PictureSelectionBuilder(PictureSelectorLauncher.from(activity), chooseMode)
                .setImageEngine(GlideImageEngine.getInstance())
                .setMaxSelectNum(max)
                .setMaxVideoSelectNum(max)
                .setSelectionMode(max <= 1 ? PictureConfig.SINGLE : PictureConfig.MULTIPLE);
    }

    /** Images, compressed by the picker (LocalMedia.getCompressPath). */
    public static void pickImage(Activity activity, int max, OnResultCallbackListener<LocalMedia> listener) {
        picker(activity, PictureMimeType.ofImage(), max).setCompress(true).start(listener);
    }

    /** Images, with the online materials shown or not, and optionally cropped after picking. */
    public static void pickImage(Activity activity, int max, boolean showMaterial, boolean enableCrop,
                                 OnResultCallbackListener<LocalMedia> listener) {
        picker(activity, PictureMimeType.ofImage(), max).setShowMaterial(showMaterial).setEnableCrop(enableCrop).start(listener);
    }

    public static void pickImagesWithConfig(Activity activity, int max, boolean showMaterial, PickerOptions options,
                                            OnResultCallbackListener<LocalMedia> listener) {
        PictureSelectionBuilder builder = picker(activity, PictureMimeType.ofImage(), max).setShowMaterial(showMaterial).setCompress(true);
        if (options != null) {
            options.apply(builder);
        }
        builder.start(listener);
    }

    public static void pickVideo(Activity activity, int max, OnResultCallbackListener<LocalMedia> listener) {
        picker(activity, PictureMimeType.ofVideo(), max).start(listener);
    }

    /** Images and videos; a picked image comes with the length the timeline gives a picture (ms). */
    public static void pickMedia(Activity activity, int max, OnResultCallbackListener<LocalMedia> listener) {
        picker(activity, PictureMimeType.ofAll(), max).start(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                for (LocalMedia media : result) {
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        media.setDuration((long) (TimelineUtils.getDefaultTimeRange(media.getLocalPath()).getDuration() * 1000));
                    }
                }
                listener.onResult(result);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    public static void openAllMediaPickerWithPreview(Activity activity, int max, boolean showMaterial, boolean showVideoMaterial,
                                                     OnResultCallbackListener<LocalMedia> listener) {
        picker(activity, PictureMimeType.ofAll(), max).setShowMaterial(showMaterial)
                .setShowVideoMaterial(showVideoMaterial).start(listener);
    }

    /** One image or video to replace a clip of the given length (µs). */
    public static void openAllMediaPickerWithDuration(Activity activity, long durationUs, OnResultCallbackListener<LocalMedia> listener) {
        picker(activity, PictureMimeType.ofAll(), 1).setVideoDuration(durationUs).start(listener);
    }

    /** Media for the video editor, with the online materials; already used paths come preselected. */
    public static void pickEditMedia(Activity activity, List<String> selectedPaths, OnResultCallbackListener<LocalMedia> listener) {
        picker(activity, PictureMimeType.ofAll(), Integer.MAX_VALUE).setShowMaterial(true).setShowVideoMaterial(true).setEnableSettings(true)
                .setWithVideoImage(true).setSelectedPaths(selectedPaths).start(listener);
    }

    public static void openMediaPickerWithSelection(Activity activity, int max, List<String> selectedPaths,
                                                    OnResultCallbackListener<LocalMedia> listener) {
        picker(activity, PictureMimeType.ofAll(), max).setSelectedPaths(selectedPaths).start(listener);
    }

    public static void openMediaPickerWithSelection(Activity activity, int max, boolean showMaterial, List<String> selectedPaths,
                                                    OnResultCallbackListener<LocalMedia> listener) {
        picker(activity, PictureMimeType.ofAll(), max).setShowMaterial(showMaterial).setSelectedPaths(selectedPaths).start(listener);
    }

    /** Media for a template's slots: names are the slots' labels, faceFlags the slots that need a face. */
    public static void openMediaPickerWithFlags(Activity activity, int max, boolean showMaterial, boolean showVideoMaterial,
                                                String[] names, List<Boolean> faceFlags, OnResultCallbackListener<LocalMedia> listener) {
        PictureSelectionBuilder builder = picker(activity, PictureMimeType.ofAll(), max).setTemplate(true)
                .setShowMaterial(showMaterial).setShowVideoMaterial(showVideoMaterial).setTimeImgsUs(names);
        if (faceFlags != null) {
            builder.setNeedFaces(faceFlags);
        }
        builder.start(listener);
    }

    public static void openMediaPickerWithFlags(Activity activity, int max, boolean showMaterial, boolean showVideoMaterial,
                                                String[] names, OnResultCallbackListener<LocalMedia> listener) {
        openMediaPickerWithFlags(activity, max, showMaterial, showVideoMaterial, names, null, listener);
    }

    /** The picker's first media-store query, run ahead (off the main thread) so that the first pick opens faster. */
    public static void preload() {
        new LocalMediaPageLoader(JFTBaseApplication.instance, PictureSelectionConfig.getCleanInstance())
                .loadAllMedia(new OnQueryDataResultListener<>());
    }

    /** The picture library's gallery for videos; the picked items come back under PictureConfig.CHOOSE_REQUEST. */
    public static void openGallery(Activity activity) {
        PictureSelector.create(activity).openGallery(PictureMimeType.ofVideo()).imageEngine(GlideImageEngine.getInstance())
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /** The system's own picker for images and videos; the result comes back under requestCode. */
    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The system's document picker for any file. */
    public static void openFileChooser(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Crops an image with uCrop; the cropped file comes back under requestCode (UCrop.getOutput). */
    public static void startImageCrop(Activity activity, String path, int requestCode) {
        File target = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(target)).start(activity, requestCode);
    }

    /** A file path for a picked uri: the file itself, or a copy in the cache when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment().replace('/', '_'));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null || !write(in, copy)) {
                return null;
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            return null;
        }
        return copy.getAbsolutePath();
    }

    public static boolean isSupportedFormat(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot >= 0 && IMAGE_FORMATS.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------ files

    private static boolean write(InputStream in, File target) {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            return false;
        }
    }

    /** Copies srcPath to dir/name and adds the copy to the media library. */
    public static boolean copyFile(String dir, String name, String srcPath) {
        File target = new File(dir, name);
        try (InputStream in = new FileInputStream(srcPath)) {
            if (!write(in, target)) {
                return false;
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            return false;
        }
        MediaPublisher.scanFile(target.getAbsolutePath(), null);
        return true;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String dir, String name) {
        return saveBitmap(context, bitmap, dir, name, false);
    }

    /**
     * Saves a bitmap as dir/name (PNG when the name ends in .png, else JPEG); with notify the file
     * is also added to the media library.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String dir, String name, boolean notify) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File target = new File(dir, name);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        boolean png = name.toLowerCase(Locale.ROOT).endsWith(".png");
        try (OutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            return false;
        }
        if (notify) {
            MediaScanUtils.INSTANCE.scanFile(context, target.getAbsolutePath());
        }
        return true;
    }

    /**
     * The audio the app saved into its cache's JYMusic folder (MediaSaveHelper.findMusicFile's first
     * choice), which the device's media library doesn't list.
     */
    public static List<MediaFileHelper.FileInfo> getAudioFiles(Context context) {
        return listAudioFolder(new File(MediaFileHelper.getCacheDirPath(context), "JYMusic"));
    }

    /** The audio the app itself saved (the JYMusic folder). */
    public static List<MediaFileHelper.FileInfo> getExtraAudioFiles(Context context) {
        return listAudioFolder(new File(externalStoragePath, "JYMusic"));
    }

    /** The files of dir, each with its length (ms) read from the file. */
    private static List<MediaFileHelper.FileInfo> listAudioFolder(File dir) {
        List<MediaFileHelper.FileInfo> result = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            MediaFileHelper helper = new MediaFileHelper();
            for (File file : files) {
                if (file.isFile()) {
                    MediaFileHelper.FileInfo info = helper.getFileInfo(file.getAbsolutePath());
                    info.name = file.getName();
                    result.add(info);
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ audio previews

    /** Plays an audio file in a popup at the bottom of the screen (layoutId is the screen's layout). */
    public static AudioPlayPopWindow showPopup(Context context, int layoutId, String path, String name) {
        return showPopup(context, layoutId, path, name, true);
    }

    public static AudioPlayPopWindow showPopup(Context context, int layoutId, String path, String name, boolean loop) {
        AudioPlayPopWindow popup = new AudioPlayPopWindow(context);
        popup.showAtBottom(layoutId);
        popup.load(path, name, loop);
        return popup;
    }

    /** The popup with its extra button, which runs onAction (and then tells listener). */
    public static void showPopupWithCallback(Context context, int layoutId, String path, String name, boolean loop,
                                             AudioPlayPopWindow.AudioPlayListener listener, Runnable onAction) {
        AudioPlayPopWindow popup = showPopup(context, layoutId, path, name, loop);
        popup.setListener(() -> {
            if (onAction != null) {
                onAction.run();
            }
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    /** Plays a preview (file or URL) without a popup, replacing the one playing. */
    public static synchronized void playAudio(String source) {
        stopAudio();
        try {
            previewPlayer = new MediaPlayer();
            previewPlayer.setDataSource(source);
            previewPlayer.setOnPreparedListener(MediaPlayer::start);
            previewPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            stopAudio();
        }
    }

    public static synchronized void stopAudio() {
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
    }

    /** The splash ad is skipped without a network connection. */
    public static boolean shouldSkipAd(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }
}
