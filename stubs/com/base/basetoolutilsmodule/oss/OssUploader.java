/*
 * Stand-in for the company's cloud (OSS) uploader, whose service can't be had here: an "upload"
 * copies the file into the app's files folder under the object key and reports the copy's file://
 * address as the uploaded url. Callbacks come on the main thread.
 */
package com.base.basetoolutilsmodule.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class OssUploader {

    /** The bucket folder an upload goes to. */
    public enum StorageDir {
        once,
        audioDir,
        draftsDir
    }

    public interface UploadCallback {
        void onProgress(long currentSize, long totalSize);

        /** key: the object key in the bucket; url: where the uploaded object is read from. */
        void onSuccess(String key, String url);

        default void onFailure2() {
            onFailure();
        }

        default void onFailure() {
        }
    }

    private static final OssUploader INSTANCE = new OssUploader();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OssUploader getInstance() {
        return INSTANCE;
    }

    /** Uploads under dir/ with a random name that keeps the file's extension. */
    public void uploadWithRandomName(Context context, StorageDir dir, String filePath, UploadCallback callback) {
        String name = new File(String.valueOf(filePath)).getName();
        int dot = name.lastIndexOf('.');
        String key = dir.name() + "/" + UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? name.substring(dot) : "");
        uploadToKey(context, key, filePath, callback);
    }

    public void uploadToKey(Context context, String key, String filePath, UploadCallback callback) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> {
            File source = filePath == null ? null : new File(filePath);
            File target = new File(new File(app.getFilesDir(), "oss"), key);
            if (source == null || !source.isFile()) {
                mainHandler.post(callback::onFailure2);
                return;
            }
            long total = source.length();
            try {
                target.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[64 * 1024];
                    long done = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        final long current = done;
                        mainHandler.post(() -> callback.onProgress(current, total));
                    }
                }
                String url = target.toURI().toString();
                mainHandler.post(() -> callback.onSuccess(key, url));
            } catch (Exception e) {
                mainHandler.post(callback::onFailure2);
            }
        }, "OssUploader").start();
    }
}
