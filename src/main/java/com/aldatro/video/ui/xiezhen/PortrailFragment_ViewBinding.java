/*
 * Connects PortrailFragment's swipe-refresh layout and grid to views found by id under the given
 * root, and sets both back to null on unbind; findRequiredViewAsType fails if either view is
 * missing or of another type.
 */
package com.aldatro.video.ui.xiezhen;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PortrailFragment_ViewBinding implements Unbinder {

    private PortrailFragment target;

    @UiThread
    public PortrailFragment_ViewBinding(PortrailFragment target, View source) {
        this.target = target;
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, 2131297623, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.rvSames = Utils.findRequiredViewAsType(source, 2131298119, "field 'rvSames'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PortrailFragment target = this.target;
        // A second unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mSwipeRefreshLayout = null;
        target.rvSames = null;
    }
}
