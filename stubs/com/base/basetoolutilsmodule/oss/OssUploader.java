/*
 * Stand-in for the company's cloud (OSS) uploader, whose service can't be had here: an "upload" stores the file
 * with the app server's stand-in (PUT <serverBaseUrl>/oss/<object key>, the address the app's settings entry
 * "serverBaseUrl" holds) and reports that address as the uploaded url. With no server address set, or when the
 * file can't be read or stored, the upload fails. Callbacks come on the main thread.
 */
package com.base.basetoolutilsmodule.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.basemodule.cache.DataCache;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
        new Thread(() -> {
            File source = filePath == null ? null : new File(filePath);
            String base = DataCache.getInstance().getString("serverBaseUrl");
            if (source == null || !source.isFile() || TextUtils.isEmpty(base)) {
                mainHandler.post(callback::onFailure2);
                return;
            }
            String url = base + "/oss/" + key;
            Request request = new Request.Builder().url(url).put(RequestBody.create(source, null)).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("upload answered " + response.code());
                }
                long total = source.length();
                mainHandler.post(() -> callback.onProgress(total, total));
                mainHandler.post(() -> callback.onSuccess(key, url));
            } catch (IOException e) {
                mainHandler.post(callback::onFailure2);
            }
        }, "OssUploader").start();
    }
}
