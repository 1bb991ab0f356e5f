/*
 * Connects the fragment's annotated fields to views found by id in the inflated layout and routes
 * clicks on the delete icon and the clear view to onViewClick. The constructor fills the fields
 * and attaches the listeners, and unbind reverses all of it. A required view missing from the
 * layout makes the lookup throw an IllegalStateException.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MaterialLibSearchFragment_ViewBinding implements Unbinder {
    private MaterialLibSearchFragment target;

    private View ivDeleteView;
    /**
     * The clear view has no matching fragment field; it is kept only so unbind can detach its
     * listener.
     */
    private View clearView;

    @UiThread
    public MaterialLibSearchFragment_ViewBinding(final MaterialLibSearchFragment target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerPreloadView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", RefreshLayout.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete' and method 'onViewClick'");
        target.ivDelete = Utils.castView(view, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
        ivDeleteView = view;
        // Debouncing drops rapid repeat clicks, so one tap causes only one onViewClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.clearView, "method 'onViewClick'");
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MaterialLibSearchFragment target = this.target;
        // A second unbind fails here because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.etSearch = null;
        target.ivDelete = null;

        ivDeleteView.setOnClickListener(null);
        ivDeleteView = null;
        clearView.setOnClickListener(null);
        clearView = null;
    }
}
