/*
 * Connects MusicListFragment's four bound views and routes clicks on the cut and download views to
 * its onViewClick. unbind nulls the fields and removes both listeners.
 */
package com.aldatro.video.ui.editor.music;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MusicListFragment_ViewBinding implements Unbinder {
    private MusicListFragment target;

    /**
     * References to the clicked views are kept so unbind can remove their listeners after the
     * fragment's fields are cleared.
     */
    private View llCutRightView;

    private View tvDownloadView;

    @UiThread
    public MusicListFragment_ViewBinding(final MusicListFragment target, View source) {
        this.target = target;

        target.rvAudios = Utils.findRequiredViewAsType(source, 2131298068, "field 'rvAudios'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, 2131297449, "field 'llCutRight' and method 'onViewClick'");
        target.llCutRight = view;
        llCutRightView = view;
        // DebouncingOnClickListener drops repeated clicks that arrive too close together, so a
        // quick double tap starts only one pick or submission.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.etUrl = Utils.findRequiredViewAsType(source, 2131296931, "field 'etUrl'", EditText.class);
        view = Utils.findRequiredView(source, 2131298496, "field 'tvDownload' and method 'onViewClick'");
        // The view is cast to TextView only after the click listener lookup, and castView throws
        // if the view is another type.
        target.tvDownload = Utils.castView(view, 2131298496, "field 'tvDownload'", TextView.class);
        tvDownloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MusicListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvAudios = null;
        target.llCutRight = null;
        target.etUrl = null;
        target.tvDownload = null;

        // Removing the listeners stops a click from reaching the detached fragment after its views
        // are cleared.
        llCutRightView.setOnClickListener(null);
        llCutRightView = null;
        tvDownloadView.setOnClickListener(null);
        tvDownloadView = null;
    }
}
