package com.base.basemodule.activity;

/**
 * Holds the screen flow that waits for an activity or permission result; the base activity tells
 * it when such a result arrives.
 */
public class ActivityTracker {

    public interface ResultCallback {
        void onCallbackResult();
    }

    private static ResultCallback current;

    public static ResultCallback current() {
        return current;
    }

    public static void setCurrent(ResultCallback callback) {
        current = callback;
    }
}
