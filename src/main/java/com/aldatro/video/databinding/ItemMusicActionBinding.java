/*
 * Implements ViewBinding by returning the FrameLayout held in rootLayout from getRoot as the root
 * view.
 */
package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemMusicActionBinding implements ViewBinding {
    private FrameLayout rootLayout;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }
}
