/*
 * Connects TransFragment's rvSames field to the RecyclerView found in the given view by its id,
 * failing if the view is missing or of another type. unbind nulls the field and the target, and
 * throws on a second call.
 */
package com.aldatro.video.ui.same;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TransFragment_ViewBinding implements Unbinder {
    private TransFragment target;

    @UiThread
    public TransFragment_ViewBinding(TransFragment target, View source) {
        this.target = target;

        target.rvSames = Utils.findRequiredViewAsType(source, 2131298119, "field 'rvSames'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TransFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.rvSames = null;
        }
    }
}
