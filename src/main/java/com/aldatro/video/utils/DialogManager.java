/*
 * Lazily created singleton holding one dialog reference and a ready flag; dismissDialog closes the
 * held dialog and sets ready, which isReady reports.
 */
package com.aldatro.video.utils;

import android.app.Dialog;

public class DialogManager {
    private Dialog dialog = null;
    private boolean ready = true;

    private DialogManager() {

    }

    private static DialogManager instance = null;

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Dismisses the dialog only if it is showing, and clears the reference on both the normal and
     * the exception path, so this always returns null.
     */
    public Dialog dismissDialog() {
        try {
            ready = true;
            if (null != this.dialog) {
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            }
            this.dialog = null;
        } catch (Exception e) {
            this.dialog = null;
        }

        return this.dialog;
    }

    public boolean isReady() {
        return ready;
    }
}
