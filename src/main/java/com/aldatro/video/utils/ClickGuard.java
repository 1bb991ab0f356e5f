package com.aldatro.video.utils;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a click counts as fast when the same view (or any view, for the
 * id-less form) was clicked less than the interval before.
 */
public class ClickGuard {
    private static final long DEFAULT_INTERVAL_MS = 500L;
    private static final int NO_ID = -1;

    private static long lastClickTime;
    private static int lastClickId = NO_ID;

    public static boolean isFastClick() {
        return isFastClick(NO_ID, DEFAULT_INTERVAL_MS);
    }

    public static boolean isFastClick(int viewId) {
        return isFastClick(viewId, DEFAULT_INTERVAL_MS);
    }

    public static synchronized boolean isFastClick(int viewId, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && (viewId == NO_ID || viewId == lastClickId) && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        lastClickId = viewId;
        return false;
    }
}
