/*
 * Implements ViewBinding, returning the RelativeLayout stored in the private rootLayout field as
 * this binding's root view.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemBookPageBinding implements ViewBinding {
    private RelativeLayout rootLayout;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }
}
