/*
 * Adapts a Kotlin two-argument function to AudioTrackHandler.showHistoryState. Each call casts
 * both arguments to Boolean and passes them along with the two image views held here, then returns
 * null as its result.
 */
package com.aldatro.video.ui.edit.videorecorder.audio;

import android.widget.ImageView;

public final class ImageToggleInvokerOne implements kotlin.jvm.functions.Function2 {
    public final ImageView firstView;
    public final ImageView secondView;

    public ImageToggleInvokerOne(ImageView firstView, ImageView secondView) {
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public final Object invoke(Object undoEnabled, Object redoEnabled) {
        AudioTrackHandler.showHistoryState(this.firstView, this.secondView, (Boolean) undoEnabled, (Boolean) redoEnabled);
        return null;
    }
}
