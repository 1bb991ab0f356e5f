package com.aldatro.video.ui.editor.factory;

import android.app.Activity;

import com.lansosdk.videoeditor.LSOEditPlayer;

/** A tool slot with no panel of its own (kept so every editor tool is built and released alike). */
public class EmptyController extends EditorCallback {
    public interface EmptyListener {
    }

    public EmptyController(Activity activity, LSOEditPlayer player, EmptyListener listener) {
        super(activity, player);
    }
}
