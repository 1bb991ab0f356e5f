/*
 * Returns its stored FrameLayout root from getRoot to implement ViewBinding; the class keeps no
 * other view references.
 */
package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LoadingDialogBinding implements ViewBinding {
    @NonNull
    private FrameLayout root;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }
}
