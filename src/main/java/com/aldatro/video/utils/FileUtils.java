/*
 * Reads whole files into memory through a 512 KiB buffered stream, can report fractional progress,
 * and decodes the bytes to text. readStringByPath and readString both funnel into
 * readBytesWithProgress. That method returns null when the file is missing or an I/O error occurs,
 * so every caller has to handle null.
 */
package com.aldatro.video.utils;

import android.text.TextUtils;

import com.base.basetoolutilsmodule.log.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 文件操作工具类
 */
public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * Serves as both the BufferedInputStream buffer size and the chunk size for each read: 524288
     * bytes.
     */
    private static int BUFFER_SIZE = 512 * 1024;

    /**
     * 返回指定文件的字节
     *
     * @param file 文件
     * @return 文件的字节
     */
    public static byte[] readBytes(final File file) {
        return readBytesWithProgress(file, null);
    }

    /**
     * 返回指定文件的字节
     *
     * @param file     文件
     * @param callback {@link ProgressCallback}
     * @return 文件的字节
     */
    public static byte[] readBytesWithProgress(final File file, final ProgressCallback callback) {
        // When the existence check fails, null is returned before any stream is opened.
        if (!com.zlw.main.recorderlib.utils.FileUtils.isFileExists(file)) {
            return null;
        }
        try {
            InputStream is = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            ByteArrayOutputStream os = null;
            try {
                os = new ByteArrayOutputStream();
                byte[] b = new byte[BUFFER_SIZE];
                int len;
                if (callback == null) {
                    while ((len = is.read(b, 0, BUFFER_SIZE)) != -1) {
                        os.write(b, 0, len);
                    }
                } else {
                    // Progress is bytes read divided by available() taken before the first read.
                    // An empty file reads -1 at once, so only onProgress(0) fires and the 0/0
                    // division is never reached. For a 1 MiB file, reads of up to 512 KiB usually
                    // report 0.5 and then 1.0.
                    double curr = 0;
                    double total = is.available();
                    callback.onProgress(0);
                    while ((len = is.read(b, 0, BUFFER_SIZE)) != -1) {
                        os.write(b, 0, len);
                        curr += len;
                        callback.onProgress(curr / total);
                    }
                }
                return os.toByteArray();
            } catch (IOException e) {
                LogUtils.exception(TAG, e);
                return null;
            } finally {
                // Both streams are closed here on every path, including the null return after an
                // IOException; failures while closing are only logged.
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.exception(TAG, e);
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogUtils.exception(TAG, e);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils.exception(TAG, e);
            return null;
        }
    }

    public static String readString(final File file, String charset) {
        byte[] data = readBytes(file);
        if (data == null) {
            return null;
        }
        // A null or empty charset decodes with the platform default. An unsupported charset
        // returns "" rather than null, so a caller can tell a bad charset ("") from an unreadable
        // file (null).
        if (TextUtils.isEmpty(charset)) {
            return new String(data);
        } else {
            try {
                return new String(data, charset);
            } catch (UnsupportedEncodingException e) {
                LogUtils.exception(TAG, e);
                return "";
            }
        }
    }


    public static String readStringByPath(String path) {
        return readString(com.base.basetoolutilsmodule.file.FileUtils.getFileByPath(path), null);
    }

    public interface ProgressCallback {

        void onProgress(double progress);
    }

}
