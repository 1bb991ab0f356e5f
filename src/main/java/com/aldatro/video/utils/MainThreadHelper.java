/*
 * Process-wide helper that runs tasks on RxJava's io scheduler or posts them to the Android main
 * looper. A single lazily created instance comes from getInstance. Its main-thread Handler is
 * created on the first post, using double-checked locking. cancel and cancelAll do nothing until
 * that Handler exists.
 */
package com.aldatro.video.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class MainThreadHelper {

    /**
     * volatile so that the unlocked null check in the post methods sees a fully built Handler
     * created by another thread.
     */
    private @Nullable
    volatile Handler mainHandler;

    private static final LazySingleton<MainThreadHelper> instanceHolder = new LazySingleton<MainThreadHelper>() {
        @Override
        protected MainThreadHelper create() {
            return new MainThreadHelper();
        }
    };
    private final Object handlerLock = new Object();

    public static MainThreadHelper getInstance() {
        return instanceHolder.get();
    }


    public void runOnBackground(Runnable runnable) {
        // The Disposable returned by scheduleDirect is dropped, so background tasks cannot be
        // cancelled through this class.
        Schedulers.io().scheduleDirect(() -> {
            runnable.run();
        });
    }


    public void runOnMain(Runnable runnable) {
        if (mainHandler == null) {
            synchronized (handlerLock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        // Always true after the block above.
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public void runOnMainDelayed(Runnable runnable, long delay) {
        if (mainHandler == null) {
            synchronized (handlerLock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        if (mainHandler != null) {
            // delay is in milliseconds, counted from the time of the post.
            mainHandler.postDelayed(runnable, delay);
        }
    }

    public void cancelAll() {
        if (mainHandler != null) {
            // A null token removes every pending callback and message on this Handler, including
            // delayed ones posted by other callers.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public void cancel(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    private MainThreadHelper() {
    }
}
