/*
 * Binds AIFragment's listView from the given root view, and findRequiredViewAsType fails if that
 * view is absent or of the wrong type. unbind nulls the fragment reference and then the field, so
 * a second unbind throws IllegalStateException.
 */
package com.aldatro.video.ui.fragments.AI;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AIFragment_ViewBinding implements Unbinder {

    private AIFragment fragment;

    @UiThread
    public AIFragment_ViewBinding(AIFragment target, View source) {
        this.fragment = target;

        target.listView = Utils.findRequiredViewAsType(source, 2131298066, "field 'listView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AIFragment target = this.fragment;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        target.listView = null;
    }
}
