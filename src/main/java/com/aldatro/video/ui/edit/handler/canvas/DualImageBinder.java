/*
 * Kotlin two-argument callback that casts undo and redo availability to Boolean and passes it,
 * with the two held image views, to VideoMainHandler.updateUndoRedoButtons; it returns null.
 */
package com.aldatro.video.ui.edit.handler.canvas;

import android.widget.ImageView;

import kotlin.jvm.functions.Function2;

public final class DualImageBinder implements Function2 {
    public final ImageView firstView;
    public final ImageView secondView;

    public DualImageBinder(ImageView firstView, ImageView secondView) {
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public final Object invoke(Object canUndo, Object canRedo) {
        VideoMainHandler.updateUndoRedoButtons(this.firstView, this.secondView, (Boolean) canUndo, (Boolean) canRedo);
        return null;
    }
}
