package com.aldatro.video.ui.editor.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.RefreshLocalAudioEvent;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.pribelio.sdk.utils.FFmpegCmd;
import com.pribelio.sdk.utils.OnHandleListener;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's media folders (cache, resources, drafts, camera, saved videos and audio) and the file
 * work on them: local audio lists, bundled resource zips, audio extraction and video frames.
 */
public class MediaFileHelper {
    private static final String TAG = "MediaFileHelper";

    /** Saved videos go here when the camera folder can't take them. */
    public static final String videoDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
    /** Downloaded and imported audio: the local audio list reads this folder. */
    public static final String audioDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/JYMusic";

    private static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac", "wav", "flac", "ogg", "amr", "wma"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "mov", "3gp", "avi", "mkv", "flv", "wmv", "m4v", "webm", "ts", "mpg", "mpeg"};

    /** Makes sure the public video and audio folders exist. */
    public MediaFileHelper() {
        new File(videoDir).mkdirs();
        new File(audioDir).mkdirs();
    }

    /** An audio file: name shown, path, duration in ms, size in bytes, time modified (ms). */
    public static class FileInfo implements Serializable {
        public String name;
        public String path;
        public long duration;
        public long size;
        public long lastModified;
        /** The music's id on the music server, when it came from there. */
        public String label;

        public FileInfo() {
        }

        public FileInfo(String name, String path, long duration, long size, long lastModified) {
            this.name = name;
            this.path = path;
            this.duration = duration;
            this.size = size;
            this.lastModified = lastModified;
        }
    }

    public interface ConvertListener {
        void onSuccess(String path);

        void onError(String message);
    }

    public interface UnzipListener {
        void onFinish();

        /** percent: 0 to 100. */
        void onProgress(float percent);
    }

    // ------------------------------------------------------------------ folders

    /** The app's external files folder (the internal one when there is no external storage). */
    public static String getExternalFilesDirPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The app's cache folder, external when it can be had, with the img, audio, video and music
     * folders that callers write into.
     */
    public static String getCacheDirPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        for (String folder : new String[]{"img", "audio", "video", "music"}) {
            new File(dir, folder).mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** A named folder inside the cache folder, made when missing. */
    public static String getCacheSubDirPath(Context context, String name) {
        File dir = new File(getCacheDirPath(context), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where exports (a GIF, a video) are written before they are saved to the gallery. */
    public static String getExportDir(Context context) {
        return getCacheSubDirPath(context, "jy_export_videos");
    }

    /** The gallery's camera folder (DCIM/Camera). */
    public static String getCameraDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
    }

    /**
     * A project (draft) folder. An empty folder gives a new one under files/drafts, named by a hash
     * of the time; any other folder is made when missing and handed back.
     */
    public static String getOrCreateOutputPath(String folder) {
        if (TextUtils.isEmpty(folder)) {
            String name = HashUtils.md5Upper16("" + System.nanoTime()).toLowerCase(Locale.ROOT);
            folder = new File(new File(JFTBaseApplication.instance.getFilesDir(), "drafts"), name).getAbsolutePath();
        }
        new File(folder).mkdirs();
        return folder;
    }

    /**
     * Where a downloaded resource of this address lives: the download folder plus the hash of the
     * address's file name (a zip is unpacked into a folder of that name).
     */
    public static String getCachedFilePath(String url) {
        return FileUtils.joinPaths(FileUtils.getMovieUnzipDownloadDir(), HashUtils.md5Lower16(FileUtils.getFileName(url)));
    }

    // ------------------------------------------------------------------ kinds of file

    public static boolean isVideoFile(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    /** Shapes are pictures the editor wrote from its shape list (named jy_shape…). */
    public static boolean isShapeFile(String path) {
        return !TextUtils.isEmpty(path) && FilenameUtils.getName(path).startsWith("jy_shape");
    }

    private static boolean hasExtension(String path, String[] extensions) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String ext = FilenameUtils.getExtension(path.split("\\?")[0]).toLowerCase(Locale.ROOT);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static long getFileSize(File file) {
        return file != null && file.exists() ? file.length() : 0L;
    }

    // ------------------------------------------------------------------ local audio

    /**
     * The audio files in audioDir, newest first. With readDuration each one's length is read from
     * the file.
     */
    public List<FileInfo> listLocalAudios(boolean readDuration) {
        List<FileInfo> result = new ArrayList<>();
        File[] files = new File(audioDir).listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.isFile() && hasExtension(file.getName(), AUDIO_EXTENSIONS)) {
                result.add(toFileInfo(file, readDuration));
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(b.lastModified, a.lastModified));
        return result;
    }

    /** The files of each sub-folder of path, by folder name (the bundled music is kept so). */
    public TreeMap<String, List<FileInfo>> listFilesGrouped(String path) {
        TreeMap<String, List<FileInfo>> groups = new TreeMap<>();
        File[] dirs = new File(path).listFiles();
        if (dirs == null) {
            return groups;
        }
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (!dir.isDirectory() || files == null) {
                continue;
            }
            List<FileInfo> list = new ArrayList<>();
            for (File file : files) {
                if (file.isFile()) {
                    list.add(toFileInfo(file, false));
                }
            }
            Collections.sort(list, (a, b) -> a.name.compareTo(b.name));
            groups.put(dir.getName(), list);
        }
        return groups;
    }

    /** The audio file at path with its length read, or null when there is no such file. */
    public FileInfo getFileInfo(String path) {
        File file = new File(path);
        return file.isFile() ? toFileInfo(file, true) : null;
    }

    private static FileInfo toFileInfo(File file, boolean readDuration) {
        FileInfo info = new FileInfo(FilenameUtils.getBaseName(file.getName()), file.getAbsolutePath(), 0L,
                file.length(), file.lastModified());
        if (readDuration) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(ms)) {
                    info.duration = Long.parseLong(ms);
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return info;
    }

    /**
     * Copies audio that another app shared into audioDir, so it shows in the local audio list.
     * Returns the new path, or null when it can't be read.
     */
    public static String copyAudioToLocal(Context context, Uri uri) {
        String name = FilenameUtils.getName(uri.getPath());
        if (TextUtils.isEmpty(name)) {
            name = System.currentTimeMillis() + ".mp3";
        } else if (!hasExtension(name, AUDIO_EXTENSIONS)) {
            name = name + ".mp3";
        }
        File target = new File(audioDir, name);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            copy(in, out);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            target.delete();
            return null;
        }
        EventBus.getDefault().post(new RefreshLocalAudioEvent());
        return target.getAbsolutePath();
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    // ------------------------------------------------------------------ bundled zips

    /**
     * Unpacks a zip from the app's assets into destDir, telling the listener the share read so far
     * and then that it finished. With overwrite false, files already there are kept.
     */
    public void unzipFromAssets(Context context, String assetName, String destDir, boolean overwrite,
                                UnzipListener listener) throws IOException {
        File root = new File(destDir);
        root.mkdirs();
        try (InputStream raw = context.getAssets().open(assetName)) {
            long total = Math.max(1, raw.available());
            CountingStream counting = new CountingStream(raw);
            try (ZipInputStream zip = new ZipInputStream(counting)) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(root, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else if (overwrite || !out.exists()) {
                        out.getParentFile().mkdirs();
                        try (OutputStream os = new FileOutputStream(out)) {
                            copy(zip, os);
                        }
                    }
                    if (listener != null) {
                        listener.onProgress(Math.min(100f, counting.count * 100f / total));
                    }
                }
            }
        }
        if (listener != null) {
            listener.onFinish();
        }
    }

    private static class CountingStream extends java.io.FilterInputStream {
        long count;

        CountingStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                count += n;
            }
            return n;
        }
    }

    // ------------------------------------------------------------------ audio and frames

    /**
     * Writes the audio track of a video to outputPath (its extension picks the format) with
     * ffmpeg. The listener hears on the main thread.
     */
    public void extractAudio(String videoPath, String outputPath, ConvertListener listener) {
        File out = new File(outputPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        String[] cmd = {"ffmpeg", "-y", "-i", videoPath, "-vn", outputPath};
        FFmpegCmd.execute(cmd, new OnHandleListener() {
            @Override
            public void onProgress(int index, int count) {
            }

            @Override
            public void onEnd(boolean success, String message) {
                MainThreadHelper.getInstance().runOnMain(() -> {
                    if (listener == null) {
                        return;
                    }
                    if (success && out.exists()) {
                        listener.onSuccess(outputPath);
                    } else {
                        listener.onError(message);
                    }
                });
            }
        });
    }

    /** extractAudio into the cache's audio folder under fileName. */
    public void extractAudioAsync(Context context, String videoPath, String fileName, ConvertListener listener) {
        extractAudio(videoPath, getCacheDirPath(context) + "/audio/" + fileName, listener);
    }

    /** The video's frame at timeUs (microseconds), or null when it can't be decoded. */
    public static Bitmap getFrameBitmap(String path, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
