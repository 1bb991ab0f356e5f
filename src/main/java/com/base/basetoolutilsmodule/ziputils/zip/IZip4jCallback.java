package com.base.basetoolutilsmodule.ziputils.zip;

/**
 * Progress of a ZipManager job; called on the job's worker thread.
 */
public interface IZip4jCallback {
    void onStart();

    void onProgress(int percent);

    void onFinish(boolean success);
}
