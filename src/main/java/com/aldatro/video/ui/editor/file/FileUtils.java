/*
 * Static file helpers for the video editor. They build app-specific storage paths, save bitmaps
 * and drawables as image files, read and write bytes and text, and copy, move, rename and delete
 * files and directories. Most directory getters build on the application's internal files
 * directory or on the cache root chosen by getCacheRootPath. Lookup helpers such as
 * getMaterialFile and getDownloadFile rebuild a downloaded file's name from its address to find it
 * again. Most failures are logged through LogUtils and returned as null, "", false or -1 instead
 * of thrown, so callers must check those values.
 */
package com.aldatro.video.ui.editor.file;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.BitmapUtil;
import com.aldatro.video.utils.HashUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.UUID;
import java.util.regex.Pattern;

public class FileUtils {

    private static final String TAG = "";

    /**
     * Returns a path under the application's internal files directory with a trailing slash, so a
     * file name can be appended directly; unlike getTmpDownloadDir it does not create the
     * directory.
     */
    public static String getMaterialDownloadDir() {
        return JFTBaseApplication.instance.getFilesDir().getPath() + "/material/download/";
    }

    public static String getMovieDownloadDir() {
        return JFTBaseApplication.instance.getFilesDir().getPath() + "/movie/download/";
    }

    public static String getMovieUnzipDownloadDir() {
        return JFTBaseApplication.instance.getFilesDir().getPath() + "/movie/unzip/download/";
    }

    /**
     * Renders a drawable resource tinted white into a new ARGB bitmap at its intrinsic size, or
     * returns null when the resource cannot be loaded. The drawable needs a positive intrinsic
     * width and height, because Bitmap.createBitmap rejects zero or negative sizes.
     */
    public static Bitmap getDrawableBitmap(Context context, @DrawableRes int resId) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        drawable.setTint(Color.WHITE);

        Bitmap bitmap =
                Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas before draw, because a drawable paints only inside its
        // own bounds, which start out empty.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the name from a hash of the source string, so the same source and ext give the same
     * name on every call, e.g. "<hash>.mp4" for ext "mp4".
     */
    public static String buildFileNameWithExt(String source, String ext) {
        return HashUtils.md5Lower16(source) + "." + ext;
    }

    /**
     * 获取内部存储/外部存储的根路径
     *
     * @param internal 与存储卷的 isRemovable 比较，返回第一个相等的存储卷路径
     */
    public static String getStorageRootPath(Context context, boolean internal) {
        // The app's external files directory is the fallback when the reflective lookup throws or
        // when a matching volume reports an empty path.
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);//存储系统服务
        File dir = context.getExternalFilesDir(null);
        String internalPath = dir.getAbsolutePath();
        try {
            // StorageManager.getVolumeList, StorageVolume.getPath and StorageVolume.isRemovable
            // are reached by reflection, so a missing method or a failed invocation lands in the
            // catch and falls back.
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");//通过反射调用的方法，该方法隐藏的，这里反射获取。判断SD卡状态是否可以移除
            Object result = getVolumeList.invoke(mStorageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                // The first volume whose removable flag equals the argument wins, so passing true
                // picks the first removable volume and false the first non-removable one, in the
                // order getVolumeList returns them.
                if (internal == removable) {
                    if (TextUtils.isEmpty(path)) {
                        path = internalPath;
                    }
                    return path;
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return internalPath;
    }

    public static String getAudioTempDir() {
        // Joins to "<files>/tmp/audio/" and creates it when missing, so callers can write into it
        // at once; clearTempDirs deletes it again.
        String path = joinPaths(JFTBaseApplication.instance.getFilesDir().getPath(),
                "tmp", "audio/");
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        return path;
    }

    public static String getTmpDownloadDir() {
        // Creates the directory and its parents when missing before returning, so the returned
        // path is ready for writes.
        String path = JFTBaseApplication.instance.getFilesDir().getPath() + "/tmp/download/";
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        return path;
    }

    public static String getTemplateUnzipDownloadDir() {
        return JFTBaseApplication.instance.getFilesDir().getPath() + "/template/unzip/download/";
    }

    public static String getTextVideoDir() {
        return JFTBaseApplication.instance.getFilesDir().getPath() + "/textVideo/";
    }

    public static String getThemeCompositionDir() {
        return JFTBaseApplication.instance.getFilesDir().getPath() + "/themeComposition/";
    }

    /**
     * The context is only checked for null; the result is a plain file URI built from the file's
     * path.
     */
    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        return Uri.fromFile(file);
    }

    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    public static boolean isGif(String filePath) {
        // Checks only the extension, ignoring case, so "a.GIF" counts and a GIF saved under
        // another extension does not.
        return FilenameUtils.getExtension(filePath).equalsIgnoreCase("gif");
    }

    public static boolean isImageFile(String filePath) {
        // find() together with the $ anchor means only the ending matters: "my clip.JPG" matches
        // because "clip.JPG" is a whitespace-free run ending in a listed extension, while
        // "photo.png.bak" does not.
        String patternStr = "([^\\s]+(\\.(?i)(jpg|png|gif|bmp|jpeg|webp|heic))$)";
        return Pattern.compile(patternStr).matcher(filePath).find();
    }

    public static boolean isStaticImageFile(String filePath) {
        // Same rule as isImageFile without gif and heic, so a GIF path is an image file but not a
        // static one.
        String patternStr = "([^\\s]+(\\.(?i)(jpg|png|bmp|jpeg|webp))$)";
        return Pattern.compile(patternStr).matcher(filePath).find();
    }

    public static String joinPaths(String ... paths) {

        // Parts are joined with the platform separator and each "//" is then collapsed, so
        // joinPaths("/data/files", "tmp", "audio/") gives "/data/files/tmp/audio/", and a part
        // ending in "/" does not double the separator.
        return StringUtils2.join(paths, File.separator)
                .replaceAll("//", "/");
    }

    public static int moveFile(String sourcePath, String targetPath) {
        // The source is deleted only after copyFile reports 0, so a failed copy leaves the
        // original in place; the copyFile code is passed back unchanged.
        int ret = copyFile(sourcePath, targetPath);
        if (ret == 0) {
            FileUtils.deleteFileOrDirectory(sourcePath);
        }
        return ret;
    }

    public static String generateRandomPngName() {
        // A random UUID keeps names distinct across calls without listing the target directory.
        return UUID.randomUUID().toString() + ".png";
    }

    public static String renameFile(String path, String newName) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        newName = newName.trim();
        if ("".equals(newName) || newName == null)
            return null;
        String newPath = null;
        // The path must contain a slash, and the result stays in the same parent. Directories take
        // the new name as given, while files keep the old extension, taken from the last dot only
        // when it comes after the last slash: "/x/clip.mp4" renamed to "new" gives "/x/new.mp4",
        // and "/x.d/readme" renamed to "doc" gives "/x.d/doc".
        if (file.isDirectory()) {
            newPath = path.substring(0, path.lastIndexOf("/")) + "/" + newName;
        } else {
            newPath = path.substring(0, path.lastIndexOf("/")) + "/" + newName
                    + (path.lastIndexOf(".") > path.lastIndexOf("/") ? path.substring(path.lastIndexOf(".")) : "");
        }
        File newFile = new File(newPath);
        try {
            file.renameTo(newFile);
            return newPath;
        } catch (Exception ex) {
            LogUtils.exception(TAG, ex);
        }
        return null;
    }

    public static String saveCacheBitmap(Bitmap bitmap) {
        try {
            String pcgOriPath = FileUtils.getMovieDownloadDir() + "cacheBitmap";
            File pcgOriFile = new File(pcgOriPath);
            if (!pcgOriFile.exists()) {
                pcgOriFile.mkdirs();
            }
            // The name hashes the current time in milliseconds, so two saves in the same
            // millisecond get the same name, and the delete below makes the later image replace
            // the earlier one.
            String name = HashUtils.md5Lower16("" + System.currentTimeMillis()) + ".png";
            File compressedFile = new File(pcgOriPath, name);
            if (compressedFile.exists()) {
                compressedFile.delete();
            }
            FileOutputStream out = new FileOutputStream(compressedFile);
            // PNG is lossless, so the encoder ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Returns the absolute path of the written file, or "" if any step threw.
            return pcgOriPath + File.separator + name;
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return "";
    }

    /**
     * 按比例缩放使短边为256后生成JPEG图
     */
    public static String saveCompressedBitmap(Bitmap bitmap, int quality) {
        try {
            String pcgOriPath = FileUtils.getMovieDownloadDir() + "cacheBitmap";
            File pcgOriFile = new File(pcgOriPath);
            if (!pcgOriFile.exists()) {
                pcgOriFile.mkdirs();
            }
            String name = HashUtils.md5Lower16("" + System.currentTimeMillis()) + ".png";
            File compressedFile = new File(pcgOriPath, name);
            if (compressedFile.exists()) {
                compressedFile.delete();
            }
            FileOutputStream out = new FileOutputStream(compressedFile);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Dividing both sides by the smaller ratio brings the short side to 256. A 1024x512
            // bitmap gives scaleNum 2 and becomes 512x256, and a 128x64 bitmap gives 0.25 and is
            // enlarged to 512x256.
            float scaleNum = Math.min(width / 256f, height / 256f);
            bitmap = BitmapUtil.scaleBitmap(bitmap, (int) (width / scaleNum), (int) (height / scaleNum));
            // quality goes straight to the JPEG encoder, which takes values from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
            return pcgOriPath + File.separator + name;
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return "";
    }

    /**
     * Replaces any existing file at filePath and creates missing parent directories before
     * writing. Any exception, including one from a path with no parent, is logged and gives false.
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, String filePath) {
        try {
            File compressedFile = new File(filePath);
            if (compressedFile.exists()) {
                compressedFile.delete();
            }
            if (!compressedFile.getParentFile().exists()) {
                compressedFile.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(compressedFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return false;
    }

    public static String saveImage(Bitmap bitmap) {
        return saveImageWithPrefix(bitmap, "");
    }

    /**
     * Files go into "<tmp download dir>imgs" as "<prefix>_<hash>.png" when a prefix is given,
     * which lets deleteImagesWithPrefix remove one caller's images later; the folder lies under
     * the tmp directory that clearTempDirs deletes.
     */
    public static String saveImageWithPrefix(Bitmap bitmap, String prefix) {
        try {
            String pcgOriPath = FileUtils.getTmpDownloadDir() + "imgs";
            File pcgOriFile = new File(pcgOriPath);
            if (!pcgOriFile.exists()) {
                pcgOriFile.mkdirs();
            }
            String name = HashUtils.md5Lower16("" + System.currentTimeMillis()) + ".png";
            if (!TextUtils.isEmpty(prefix)) {
                name = prefix + "_" + name;
            }
            File compressedFile = new File(pcgOriPath, name);
            if (compressedFile.exists()) {
                compressedFile.delete();
            }
            FileOutputStream out = new FileOutputStream(compressedFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return pcgOriPath + File.separator + name;
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return "";
    }


    /**
     * Replaces the whole file with the string encoded in the platform default charset, creating
     * parent directories first. Anything that throws, a null source included, gives false.
     */
    public static boolean writeStringToFile(String pathName, String source) {

        try {
            File file = new File(pathName);
            if (file.getParentFile() != null
                    && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            OutputStream output = new FileOutputStream(file);

            output.write(source.getBytes());
            output.close();
            return true;
        } catch (Exception ex) {
            LogUtils.exception(TAG, ex);
        }
        return false;
    }


    /**
     * Maps the file read-only and copies the mapped bytes into an array the size of the channel.
     * An empty file gives an empty array, and a missing file or any other IOException gives null.
     */
    public static byte[] readFileBytes(String filePath) {
        byte[] temp = null;
        FileChannel fc = null;
        try {
            fc = new RandomAccessFile(filePath, "r").getChannel();
            MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0,
                    fc.size()).load();
            temp = new byte[(int) fc.size()];
            if (byteBuffer.remaining() > 0) {
                byteBuffer.get(temp, 0, byteBuffer.remaining());
            }

        } catch (IOException e2) {
            LogUtils.exception(TAG, e2);
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e3) {
                    LogUtils.exception(TAG, e3);
                }
            }
        }
        return temp;
    }


    /**
     * Renders as getDrawableBitmap does, then writes the result with saveBitmapAsPng, so a missing
     * resource and a failed write both give false.
     */
    public static boolean saveDrawableAsPng(Context context, @DrawableRes int resId, String path) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable == null) {
            return false;
        }
        drawable.setTint(Color.WHITE);
        Bitmap bitmap =
                Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return saveBitmapAsPng(bitmap, path);
    }


    /**
     * Creates parent directories and the file when missing, then the bytes replace its content.
     * The returned File is non-null whenever fileFullPath is non-null, even if the write threw, so
     * callers cannot treat it alone as a success flag.
     */
    public static File writeBytesToFile(byte[] bytes, String fileFullPath) {
        File file = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            file = new File(fileFullPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        } finally {
            // Closing the buffered stream flushes its pending bytes into fos, so it has to come
            // before fos is closed or the tail of the data would be lost.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    LogUtils.error(TAG, e1.getMessage());
                }
            }
        }
        return file;
    }

    /**
     * Looks for an already downloaded APK by the URL's last path segment under getApkCacheDir,
     * returning null when it is absent.
     */
    public static File getApkFile(String url) {
        String name = FileUtils.getFileName(url);
        String filePath = FileUtils.getApkCacheDir() + name;
        File f = new File(filePath);
        if (f.exists()) {
            return f;
        }
        return null;
    }

    /**
     * Same lookup against getCacheDownloadDir; an empty URL gives null before any path is built.
     */
    public static File getDownloadFile(String url) {
        if (StringUtils2.isEmpty(url)) {
            return null;
        }
        String name = FileUtils.getFileName(url);
        String filePath = FileUtils.getCacheDownloadDir() + name;
        File f = new File(filePath);
        if (f.exists()) {
            return f;
        }
        return null;

    }

    /**
     * Material files sit under a hashed name rebuilt with buildDownloadFileName, so the same url
     * with a different mimeType points at a different file.
     */
    public static File getMaterialFile(String url, String mimeType) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = FileUtils.buildDownloadFileName(url, mimeType);
        String filePath = FileUtils.getMaterialDownloadDir() + name;
        File f = new File(filePath);
        if (f.exists()) {
            return f;
        }
        return null;

    }

    /**
     * getTmpDownloadDir and getAudioTempDir create their directories before returning, so each
     * call first makes sure they exist and then removes them.
     */
    public static void clearTempDirs() {
        FileUtils.deleteFileOrDirectory(FileUtils.getTmpDownloadDir());
        FileUtils.deleteFileOrDirectory(FileUtils.getAudioTempDir());
    }

    /**
     * Empties a directory with deleteDirectoryContents and then removes the directory itself. A
     * plain file is just deleted, and an empty path or a missing file is ignored.
     */
    public static void deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists() == false) {
            return;
        }
        if (file.isDirectory()) {
            deleteDirectoryContents(file);
            deleteFileOrDirectory(path);
        } else {
            deleteFileOrDirectory(path);
        }
    }

    /**
     * Synchronized on the FileUtils class. Each subdirectory is emptied before its own delete,
     * because File.delete fails on a non-empty directory, and the directory passed in is kept. The
     * count covers removed files and folders, so a folder holding file a and subfolder s with file
     * b returns 3.
     */
    public static synchronized int deleteDirectoryContents(File file) {
        if (file.exists() == false) {
            return 0;
        }
        int count = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    count += deleteDirectoryContents(f);
                }
                if (f.delete()) {
                    ++count;
                }
            }
        }
        return count;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        // When the clipboard service is unavailable, the text is silently not copied.
        if (clipboard != null)
            clipboard.setPrimaryClip(clip);
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：/sdcard/data/user/a.txt
     * @param newPath String 复制后路径 如：/sdcard/download/a1.txt
     * @return <0: error;  -1:源文件不存在 0: success
     */
    public static int copyFile(String oldPath, String newPath) {
        // Empty paths, a missing source and any exception during the copy all give -1; 0 means the
        // whole source was copied.
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return -1;
        }
        try {
            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                return -1;
            }
            if (!oldfile.getParentFile().exists()) {
                oldfile.getParentFile().mkdirs();
            }

            File newfile = new File(newPath);
            if (!newfile.getParentFile().exists()) {
                newfile.getParentFile().mkdirs();
            }
            if (newfile.exists()) {
                newfile.delete();
            }

            InputStream is = new BufferedInputStream(new FileInputStream(oldPath));
            OutputStream os = new BufferedOutputStream(new FileOutputStream(newPath));
            // read returns how many bytes it filled, and only that many are written, so a short
            // final read does not copy stale bytes from the 5 KB buffer.
            byte[] buffer = new byte[5 * 1024]; //缓冲区
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            is.close();
            os.close();

            return 0;
        } catch (Exception ex) {
            LogUtils.exception(TAG, ex);
        }
        return -1;
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath String 原文件路径 如：/sdcard/data/user/
     * @param newPath String 复制后路径 如：/sdcard/download/
     * @return <0: error;  -1:源文件不存在 0: success
     */
    public static int copyDirectory(String oldPath, String newPath) {
        // Copies the tree depth-first, creating each target directory and joining child names with
        // "/". It returns 0 whenever the source exists, whatever the nested copies return, so a
        // partial copy is not reported.
        File oldfile = new File(oldPath);
        if (!oldfile.exists()) {
            return -1;
        }
        File newfile = new File(newPath);
        if (!newfile.exists()) {
            newfile.mkdirs();
        }

        File[] files = oldfile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                copyDirectory(files[i].getPath(), newPath + "/" + files[i].getName());
            } else {
                copyFile(files[i].getPath(), newPath + "/" + files[i].getName());
            }
        }
        return 0;

    }

    /**
     * 将输入流复制到输出流
     *
     * @param is     源流
     * @param target 目标流
     */
    public static boolean copyStream(InputStream is, OutputStream target) {
        // Both of the caller's streams are closed here through their buffered wrappers, so neither
        // can be used after this call; closing os also flushes the last buffered bytes into
        // target.
        try {
            InputStream ins = new BufferedInputStream(is);
            OutputStream os = new BufferedOutputStream(target);
            byte[] buffer = new byte[5 * 1024]; //缓冲区
            int len = -1;
            while ((len = ins.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            ins.close();
            os.close();
            return true;
        } catch (Exception ex) {
            LogUtils.exception(TAG, ex);
        }
        return false;
    }

    /**
     * Removes files in the tmp "imgs" folder whose names start with prefix, matching the
     * "<prefix>_" names from saveImageWithPrefix; an empty prefix matches every file there.
     */
    public static void deleteImagesWithPrefix(String prefix) {
        try {
            String pcgOriPath = FileUtils.getTmpDownloadDir() + "imgs";
            File pcgOriFile = new File(pcgOriPath);
            if (!pcgOriFile.exists()) {
                pcgOriFile.mkdirs();
            }
            File[] files = pcgOriFile.listFiles();
            for (File file : files) {
                if (file.getName().startsWith(prefix)) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Files are deleted directly and directories are handed to the base module's
     * FileUtils.deleteDirectory; an empty string or a missing path does nothing.
     */
    public static void deleteFileOrDirectory(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                com.base.basetoolutilsmodule.file.FileUtils.deleteDirectory(file);
            }
        }
    }

    /**
     * Uses the URL's raw last segment, not a hashed name, to find the file in the movie download
     * directory.
     */
    public static void deleteDownloadedFile(String url) {
        String name = FileUtils.getFileName(url);
        String filePath = FileUtils.getMovieDownloadDir() + name;
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
    }

    public static String getApkCacheDir() {
        return FileUtils.getCacheRootPath(JFTBaseApplication.instance) + "apks";
    }

    public static String getPagsDir() {
        return JFTBaseApplication.instance.getFilesDir().getPath() + "/pags/";
    }

    public static String getCacheDownloadDir() {
        return FileUtils.getCacheRootPath(JFTBaseApplication.instance) + "/download/";
    }

    public static String getCacheSamplesDir() {
        return FileUtils.getCacheRootPath(JFTBaseApplication.instance) + "/samples/";
    }

    /**
     * The external cache is preferred when storage is mounted or not removable, and the internal
     * cache directory is used when that gives no path. The result is null only if an exception
     * came before any path was set.
     */
    public static String getCacheRootPath(Context context) {
        String cachePath = null;

        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                File externalCacheDir = context.getExternalCacheDir();
                cachePath = externalCacheDir == null ? null : externalCacheDir.getPath();
            }
            if (TextUtils.isEmpty(cachePath)) {
                cachePath = context.getCacheDir().getPath();
            }
        } catch (Exception ex) {
            LogUtils.exception(TAG, ex);
        }

        return cachePath;
    }


    /**
     * Reads the whole file into memory in 1 KB chunks, returning null if it cannot be opened or
     * read.
     */
    public static byte[] readFileAsBytes(File file) {
        byte[] aa = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = inputStream.read(buffer))) {
                output.write(buffer, 0, n);
            }
            aa = output.toByteArray();
            inputStream.close();
            output.close();
        } catch (Exception ex) {
            LogUtils.exception(TAG, ex);
        }
        return aa;
    }

    public static String getFileExtension(String url) {
        String filename = url.split("\\?")[0];
        if ((filename.lastIndexOf(".") == -1) || (filename.lastIndexOf(".") == 0)) {
            return "";
        } else {
            return filename.substring(filename.lastIndexOf(".") + 1);
        }
    }

    public static String getFileName(String url) {
        return FilenameUtils.getName(url);
    }

    /** The path part of an address, e.g. "/effects/a.zip" of "https://host/effects/a.zip?v=2". */
    public static String getUrlPath(String url) {
        return Uri.parse(url).getPath();
    }

    public static String getFontsDownloadDir() {
        return JFTBaseApplication.instance.getFilesDir().getPath() + "/fonts/download/";
    }


    public static String readTextFile(String file) {
        // Returns "" for an empty path or a missing file. Each line read is followed by "\n", so a
        // non-empty file always ends with a newline in the result, and the platform default
        // charset decodes the bytes.
        String content = "";
        if (StringUtils2.isEmpty(file)) {
            return content;
        }
        File f = new File(file);
        if (!f.exists()) {
            return content;
        }
        String read;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            while ((read = br.readLine()) != null) {
                content = content + read + "\n";
            }
        } catch (Exception ex) {
            LogUtils.exception(TAG, ex);
        }
        return content;
    }

    public static String buildDownloadFileName(String url, String mimeType) {
        // The extension is the MIME subtype when there is one and the whole value otherwise, so
        // "image/png" gives "png" and "zip" gives "zip". The base name hashes only the URL's last
        // segment, so equal file names in different folders map to the same name.
        String[] parts = mimeType.split("/");
        String extension = parts.length >= 2 ? parts[1] : parts[0];
        return HashUtils.md5Lower16(FileUtils.getFileName(url)) + "." + extension;

    }

}
