/*
 * Exposes a MoveLayout as the root of this binding through getRoot, returning the concrete type
 * that ViewBinding permits.
 */
package com.aldatro.video.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.aldatro.video.widget.sign.MoveLayout;

public final class MoveEmojiItemBinding implements ViewBinding {
    @NonNull
    private MoveLayout root;

    @Override
    @NonNull
    public MoveLayout getRoot() {
        return root;
    }
}
