/*
 * Sets MusicHotFragment's two RecyclerView fields from the inflated root and clears them again in
 * unbind.
 */
package com.aldatro.video.ui.editor.music;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MusicHotFragment_ViewBinding implements Unbinder {
    private MusicHotFragment target;

    @UiThread
    public MusicHotFragment_ViewBinding(MusicHotFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the view is missing or of another type, so a layout
        // without these ids fails at bind time.
        target.rvAudios = Utils.findRequiredViewAsType(source, 2131298068, "field 'rvAudios'", RecyclerView.class);
        target.moreMusic = Utils.findRequiredViewAsType(source, 2131297678, "field 'moreMusic'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MusicHotFragment target = this.target;
        // After the first unbind the target is null, so a second call throws instead of silently
        // passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvAudios = null;
        target.moreMusic = null;
    }
}
