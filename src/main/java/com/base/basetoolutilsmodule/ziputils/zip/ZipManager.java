package com.base.basetoolutilsmodule.ziputils.zip;

import android.text.TextUtils;

import com.base.basetoolutilsmodule.log.LogUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;

/**
 * Zips and unzips on a worker thread with zip4j. A password encrypts the entries with AES; an empty
 * one writes a plain zip. A folder is zipped by its contents, so unzipping gives them back directly.
 */
public class ZipManager {
    private static final String TAG = "ZipManager";

    private interface Job {
        void run(ZipFile zipFile) throws Exception;
    }

    public static void zip(String sourcePath, String zipPath, IZip4jCallback callback) {
        zip(sourcePath, zipPath, null, callback);
    }

    public static void zip(String sourcePath, String zipPath, String password, IZip4jCallback callback) {
        run(zipPath, password, callback, zipFile -> {
            ZipParameters parameters = new ZipParameters();
            if (!TextUtils.isEmpty(password)) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.AES);
            }
            File source = new File(sourcePath);
            if (source.isDirectory()) {
                parameters.setIncludeRootFolder(false);
                zipFile.addFolder(source, parameters);
            } else {
                zipFile.addFile(source, parameters);
            }
        });
    }

    public static void unzip(String zipPath, String outputPath, IZip4jCallback callback) {
        unzip(zipPath, outputPath, null, callback);
    }

    public static void unzip(String zipPath, String outputPath, String password, IZip4jCallback callback) {
        run(zipPath, password, callback, zipFile -> zipFile.extractAll(outputPath));
    }

    private static void run(String zipPath, String password, IZip4jCallback callback, Job job) {
        new Thread(() -> {
            if (callback != null) {
                callback.onStart();
            }
            boolean success = false;
            try (ZipFile zipFile = TextUtils.isEmpty(password) ? new ZipFile(zipPath)
                    : new ZipFile(zipPath, password.toCharArray())) {
                zipFile.setRunInThread(true);
                ProgressMonitor monitor = zipFile.getProgressMonitor();
                job.run(zipFile);
                while (monitor.getState() == ProgressMonitor.State.BUSY) {
                    if (callback != null) {
                        callback.onProgress(monitor.getPercentDone());
                    }
                    Thread.sleep(50);
                }
                success = monitor.getResult() == ProgressMonitor.Result.SUCCESS;
                if (!success && monitor.getException() != null) {
                    LogUtils.exception(TAG, monitor.getException());
                }
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
            if (callback != null) {
                if (success) {
                    callback.onProgress(100);
                }
                callback.onFinish(success);
            }
        }, TAG).start();
    }
}
