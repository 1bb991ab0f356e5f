package com.base.basetoolutilsmodule.file;

import android.content.Context;
import android.text.TextUtils;

import com.base.basemodule.app.AppContextHolder;
import com.base.basetoolutilsmodule.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {
    private static final String TAG = "FileUtils";

    private static Context context() {
        return AppContextHolder.appContext != null ? AppContextHolder.appContext : AppContextHolder.context;
    }

    /** The app's private files folder, ending with "/". */
    public static String getRootDir() {
        return context().getFilesDir().getAbsolutePath() + "/";
    }

    public static String getBaseDir() {
        return getRootDir();
    }

    public static String joinPath(String dir, String name) {
        if (TextUtils.isEmpty(dir)) {
            return name;
        }
        if (TextUtils.isEmpty(name)) {
            return dir;
        }
        boolean dirSlash = dir.endsWith("/");
        boolean nameSlash = name.startsWith("/");
        if (dirSlash && nameSlash) {
            return dir + name.substring(1);
        }
        return dirSlash || nameSlash ? dir + name : dir + "/" + name;
    }

    public static File getFileByPath(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String name = path.toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".webp") || name.endsWith(".bmp") || name.endsWith(".gif")
                || name.endsWith(".heic");
    }

    /**
     * Copies one file, replacing the target and creating its folder.
     *
     * @return 0 on success, -1 when the source is missing or the copy fails
     */
    public static int copyFile(String sourcePath, String targetPath) {
        if (!exists(sourcePath) || TextUtils.isEmpty(targetPath)) {
            return -1;
        }
        File target = new File(targetPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return 0;
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
            return -1;
        }
    }

    /**
     * Copies the file into the cache folder under prefix + its name.
     *
     * @return the copy's path, or the given path when the copy fails
     */
    public static String copyToCache(String path, String prefix) {
        if (!exists(path)) {
            return path;
        }
        String target = joinPath(context().getCacheDir().getAbsolutePath(), prefix + new File(path).getName());
        return copyFile(path, target) == 0 ? target : path;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDirectory(File dir) {
        return deleteFile(dir);
    }
}
