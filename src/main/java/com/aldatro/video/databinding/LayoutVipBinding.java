/*
 * Holds a RelativeLayout root field and returns it from getRoot, the single method ViewBinding
 * asks for.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutVipBinding implements ViewBinding {
    @NonNull
    private RelativeLayout root;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}
