/*
 * Connects SamePreviewFragment's annotated fields and its click handler to views in the inflated
 * layout. The constructor finds each required view by id, casts it, assigns it to the fragment and
 * routes surfaceView clicks to onViewClick. unbind undoes all of this once.
 */
package com.aldatro.video.ui.same;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class SamePreviewFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private SamePreviewFragment target;

    /**
     * Kept so unbind can remove the click listener.
     */
    private View surfaceViewClickTarget;

    @UiThread
    public SamePreviewFragment_ViewBinding(final SamePreviewFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing, with a message naming the field and
        // method.
        view = Utils.findRequiredView(source, R.id.surfaceView, "field 'surfaceView' and method 'onViewClick'");
        target.surfaceView = Utils.castView(view, R.id.surfaceView, "field 'surfaceView'", SurfaceView.class);
        surfaceViewClickTarget = view;
        // DebouncingOnClickListener drops rapid repeat clicks before onViewClick is called.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        target.avLoading = Utils.findRequiredViewAsType(source, R.id.avLoading, "field 'avLoading'", LinearLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
        target.ivPause = Utils.findRequiredViewAsType(source, R.id.ivPause, "field 'ivPause'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SamePreviewFragment target = this.target;
        // A second call to unbind fails instead of silently repeating the cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.surfaceView = null;
        target.avLoading = null;
        target.tvTitle = null;
        target.tvDesc = null;
        target.ivPause = null;

        surfaceViewClickTarget.setOnClickListener(null);
        surfaceViewClickTarget = null;
    }
}
