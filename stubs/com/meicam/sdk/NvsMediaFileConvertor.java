/*
 * Stand-in for com.meicam.sdk.NvsMediaFileConvertor of the Meishe video SDK (vendor jar with native
 * code): converts (re-encodes, or reverses) a media file range to a new file. The stand-in encodes
 * nothing: the output is a copy of the source. Progress and the end are reported on the callback's
 * handler (the main looper when none is given).
 */
package com.meicam.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;

public class NvsMediaFileConvertor {
    static final int CONVERTOR_ERROR_FAILED = 1;

    private MeidaFileConvertorCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean released;
    private long lastTaskId;

    public interface MeidaFileConvertorCallback {
        void onProgress(long taskId, float progress);

        void onFinish(long taskId, String srcFile, String dstFile, int errorCode);

        void notifyAudioMuteRage(long taskId, long startTime, long endTime);
    }

    public void setMeidaFileConvertorCallback(MeidaFileConvertorCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /** Starts converting the range of srcFile to dstFile; returns the task id, or 0 once released. */
    public long convertMeidaFile(String srcFile, String dstFile, boolean isReverseConvert, long fromPosition,
                                 long toPosition, Hashtable<String, Object> configurations) {
        if (released) {
            return 0;
        }
        long taskId = ++lastTaskId;
        MeidaFileConvertorCallback target = callback;
        handler.post(() -> {
            if (released) {
                return;
            }
            int error = 0;
            if (target != null) {
                target.onProgress(taskId, 0f);
            }
            try {
                Files.copy(new File(srcFile).toPath(), new File(dstFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException | RuntimeException e) {
                error = CONVERTOR_ERROR_FAILED;
            }
            if (target != null) {
                if (error == 0) {
                    target.onProgress(taskId, 1f);
                }
                target.onFinish(taskId, srcFile, dstFile, error);
            }
        });
        return taskId;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
