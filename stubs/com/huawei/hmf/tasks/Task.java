// Stand-in for the Huawei HMF task (com.huawei.hmf.tasks, part of HMS Core, served only by Huawei's
// own repository): the result of a background job, handed to its listeners on the main thread.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Task<TResult> {
    private final List<OnSuccessListener<TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    private Task() {
    }

    /** Runs the job on a worker thread; its result or exception completes the task. */
    public static <T> Task<T> callInBackground(Callable<T> job) {
        Task<T> task = new Task<>();
        new Thread(() -> {
            try {
                task.complete(job.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        }, "HmfTask").start();
        return task;
    }

    private synchronized void complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (OnSuccessListener<TResult> listener : successListeners) {
            deliver(listener, null);
        }
        for (OnFailureListener listener : failureListeners) {
            deliver(null, listener);
        }
    }

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        successListeners.add(listener);
        if (complete) {
            deliver(listener, null);
        }
        return this;
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (complete) {
            deliver(null, listener);
        }
        return this;
    }

    private void deliver(OnSuccessListener<TResult> success, OnFailureListener failure) {
        TResult value = result;
        Exception error = exception;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null && success != null) {
                success.onSuccess(value);
            } else if (error != null && failure != null) {
                failure.onFailure(error);
            }
        });
    }
}
