/*
 * Adapts a Kotlin two-argument function to the image-fix activity: each invoke casts both
 * arguments to Boolean and forwards them to onUndoRedoChanged.
 */
package com.aldatro.video.ui.edit.func;

import kotlin.jvm.functions.Function2;

public final class ImageFixResultCallback implements Function2 {
    public final NewImageFixActivity activity;

    public ImageFixResultCallback (NewImageFixActivity activity){
        this.activity=activity;
    }

    @Override
    public final Object invoke(Object canUndo, Object canRedo) {
        // Both arguments must be Boolean, or the cast throws ClassCastException.
        activity.onUndoRedoChanged((Boolean)canUndo,(Boolean)canRedo);
        return null;
    }
}
