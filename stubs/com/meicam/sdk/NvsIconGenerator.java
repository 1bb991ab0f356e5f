/*
 * Stand-in for com.meicam.sdk.NvsIconGenerator of the Meishe video SDK (vendor jar with native code):
 * thumbnails of a media file at a time. Images are decoded with BitmapFactory, video frames taken with
 * MediaMetadataRetriever where it can; the result (null when neither can) goes to the callback on the
 * main looper and into the cache.
 */
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class NvsIconGenerator {
    private static final int ICON_SIZE = 240;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Bitmap> cache = new HashMap<>();
    private final Map<Long, Runnable> tasks = new HashMap<>();
    private IconCallback callback;
    private long lastTaskId;

    public interface IconCallback {
        void onIconReady(Bitmap icon, long timestamp, long taskId);
    }

    public void setIconCallback(IconCallback callback) {
        this.callback = callback;
    }

    public Bitmap getIconFromCache(String mediaFilePath, long timestamp, int flags) {
        return cache.get(mediaFilePath + "@" + timestamp);
    }

    /** Starts making an icon; returns the task id its callback carries. */
    public long getIcon(String mediaFilePath, long timestamp, int flags) {
        long taskId = ++lastTaskId;
        Runnable task = () -> {
            tasks.remove(taskId);
            Bitmap icon = makeIcon(mediaFilePath, timestamp);
            if (icon != null) {
                cache.put(mediaFilePath + "@" + timestamp, icon);
            }
            if (callback != null) {
                callback.onIconReady(icon, timestamp, taskId);
            }
        };
        tasks.put(taskId, task);
        handler.post(task);
        return taskId;
    }

    public void cancelTask(long taskId) {
        Runnable task = tasks.remove(taskId);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    private static Bitmap makeIcon(String path, long timestamp) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NvsAVFileInfo.decode(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / ICON_SIZE);
            return NvsAVFileInfo.decode(path, options);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timestamp);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
