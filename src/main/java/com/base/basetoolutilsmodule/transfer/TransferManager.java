package com.base.basetoolutilsmodule.transfer;

import android.content.Context;

import com.base.basetoolutilsmodule.oss.OssUploader;

/**
 * Uploads a file for a task of the given type through OssUploader, reporting the type back with
 * each callback.
 */
public class TransferManager {

    public interface TransferCallback {
        void onProgress(int type, long progress, long total);

        void onSuccess(int type, String key, String url);

        void onFailure(int type);
    }

    private static final TransferManager INSTANCE = new TransferManager();

    public static TransferManager getInstance() {
        return INSTANCE;
    }

    public void upload(Context context, int type, String path, TransferCallback callback) {
        OssUploader.getInstance().uploadWithRandomName(context, OssUploader.StorageDir.once, path, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                callback.onProgress(type, currentSize, totalSize);
            }

            @Override
            public void onSuccess(String key, String url) {
                callback.onSuccess(type, key, url);
            }

            @Override
            public void onFailure() {
                callback.onFailure(type);
            }
        });
    }
}
