/*
 * Binds MaterialImgLibFragment's three views from an inflated layout and nulls them again on
 * unbind. The constructor looks up each id in the source view and casts the view to the field's
 * type. ButterKnife's required lookup throws if an id is missing or the view has another type.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MaterialImgLibFragment_ViewBinding implements Unbinder {
    private MaterialImgLibFragment target;

    @UiThread
    public MaterialImgLibFragment_ViewBinding(MaterialImgLibFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerPreloadView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", RefreshLayout.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MaterialImgLibFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.tvEmpty = null;
    }
}
