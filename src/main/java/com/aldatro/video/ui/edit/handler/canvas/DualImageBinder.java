package com.aldatro.video.ui.edit.handler.canvas;

import android.widget.ImageView;

import kotlin.jvm.functions.Function2;

public final class DualImageBinder implements Function2 {
    public final ImageView firstView;
    public final ImageView secondView;

    public DualImageBinder(ImageView firstView2, ImageView secondView2) {
        this.firstView = firstView2;
        this.secondView = secondView2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        VideoMainHandler.updateUndoRedoButtons(this.firstView, this.secondView, (Boolean) obj, (Boolean) obj2);
        return null;
    }
}
