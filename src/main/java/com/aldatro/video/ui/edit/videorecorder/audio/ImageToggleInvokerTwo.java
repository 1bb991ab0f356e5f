package com.aldatro.video.ui.edit.videorecorder.audio;

import android.widget.ImageView;

/**
 * Same as ImageToggleInvokerOne, for the redo side.
 */
public final class ImageToggleInvokerTwo implements kotlin.jvm.functions.Function2 {
    public final ImageView firstView;
    public final ImageView secondView;

    public ImageToggleInvokerTwo(ImageView image, ImageView imageView2) {
        this.firstView = image;
        this.secondView = imageView2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        AudioTrackHandler.showHistoryState(this.firstView, this.secondView, (Boolean) obj, (Boolean) obj2);
        return null;
    }
}
