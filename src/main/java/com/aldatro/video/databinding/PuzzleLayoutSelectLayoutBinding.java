/*
 * Implements ViewBinding with a FrameLayout as root type; getRoot hands back the rootView field
 * held here.
 */
package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class PuzzleLayoutSelectLayoutBinding implements ViewBinding {
    private FrameLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
