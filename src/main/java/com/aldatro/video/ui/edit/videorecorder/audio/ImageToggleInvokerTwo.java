/*
 * Holds two image views. On each invoke it casts its two arguments to Boolean and forwards them,
 * with the views, to AudioTrackHandler.showHistoryState. Its code matches ImageToggleInvokerOne
 * line for line.
 */
package com.aldatro.video.ui.edit.videorecorder.audio;

import android.widget.ImageView;

/**
 * Same as ImageToggleInvokerOne, for the redo side.
 */
public final class ImageToggleInvokerTwo implements kotlin.jvm.functions.Function2 {
    public final ImageView firstView;
    public final ImageView secondView;

    public ImageToggleInvokerTwo(ImageView firstView, ImageView secondView) {
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public final Object invoke(Object undoEnabled, Object redoEnabled) {
        // A non-Boolean argument fails the cast with ClassCastException before showHistoryState
        // runs.
        AudioTrackHandler.showHistoryState(this.firstView, this.secondView, (Boolean) undoEnabled, (Boolean) redoEnabled);
        return null;
    }
}
