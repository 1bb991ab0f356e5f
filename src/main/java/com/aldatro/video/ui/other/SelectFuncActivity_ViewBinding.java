/*
 * ButterKnife binding that finds the grid view by id on construction and stores it in the
 * activity's rvFuncs field; unbind clears that field again.
 */
package com.aldatro.video.ui.other;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectFuncActivity_ViewBinding implements Unbinder {
    private SelectFuncActivity target;

    @UiThread
    public SelectFuncActivity_ViewBinding(SelectFuncActivity target, View source) {
        this.target = target;

        target.rvFuncs = Utils.findRequiredViewAsType(source, 2131298092, "field 'rvFuncs'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectFuncActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvFuncs = null;
    }
}
