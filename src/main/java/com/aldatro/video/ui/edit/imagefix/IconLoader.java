/*
 * Loads thumbnail bitmaps for a media path at a given timestamp through one shared
 * NvsIconGenerator held by a lazily created singleton. loadIcon answers at once from the
 * generator's cache when it can. Otherwise it starts a generation task, stores the listener under
 * the returned task id, and lets the generator callback look the listener up by that id and hand
 * the bitmap over through onIconReady.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import com.meicam.sdk.NvsIconGenerator;

public class IconLoader {
    private static IconLoader instance;
    private NvsIconGenerator generator;
    /**
     * Pending listeners keyed by the task id that getIcon returns. The callback removes the entry,
     * so a second result for the same id finds null and notifies nobody.
     */
    private final Map<Long, IconListener> listeners = new HashMap<>();

    private IconLoader() {
        generator = new NvsIconGenerator();
    }

    public static IconLoader getInstance() {
        if (instance == null) {
            synchronized (IconLoader.class) {
                if (instance == null) {
                    instance = new IconLoader();
                }
            }
        }
        return instance;
    }

    private Bitmap getCachedIcon(String path, long timestamp, int flags) {
        return generator.getIconFromCache(path, timestamp, flags);
    }

    public interface IconListener {
        void onIconLoaded(Bitmap bitmap);
    }

    public void loadIcon(String path, long timestamp, IconListener listener) {
        Bitmap cachedIcon = getCachedIcon(path, timestamp, 0);
        if (cachedIcon != null) {
            if (listener != null) {
                listener.onIconLoaded(cachedIcon);
            }
            return;
        }

        long taskId = generator.getIcon(path, timestamp, 0);
        listeners.put(taskId, listener);
        // The callback is set after getIcon is issued, and each loadIcon call sets it again on the
        // shared generator; each result is routed to the listener registered for its task id.
        generator.setIconCallback((bitmap, timestamp1, index) -> {
            // The callback's third argument serves as the task id, both for the map lookup and for
            // the task to cancel.
            onIconReady(index, listeners.remove(index), bitmap, timestamp1, index);
        });
    }

    private void onIconReady(long taskId, IconListener listener, Bitmap bitmap, long originalTimestamp, long index) {
        generator.cancelTask(taskId);
        if (listener != null) {
            listener.onIconLoaded(bitmap);
        }
    }
}
