package com.pribelio.sdk.utils;

/**
 * Reports a multi-step task: progress as index out of count, then a success flag and message.
 */
public interface OnHandleListener {
        /**
         * Progress.
         *
         * @param index Progress index.
         * @param count How many progress there are in total.
         */
        void onProgress(int index, int count);

        /**
         * The task is complete.
         *
         * @param success true, success; false, failed.
         * @param message message.
         */
        void onEnd(boolean success, String message);
    }
