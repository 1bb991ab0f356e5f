package com.aldatro.video.ui.edit.videorecorder.audio;

import android.widget.ImageView;

/**
 * Passes both image views and its two arguments to AudioTrackHandler. A non-Boolean argument
 * throws ClassCastException.
 */
public final class ImageToggleInvokerOne implements kotlin.jvm.functions.Function2 {
    public final ImageView firstView;
    public final ImageView secondView;

    public ImageToggleInvokerOne(ImageView image, ImageView imageView2) {
        this.firstView = image;
        this.secondView = imageView2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        AudioTrackHandler.showHistoryState(this.firstView, this.secondView, (Boolean) obj, (Boolean) obj2);
        return null;
    }
}
