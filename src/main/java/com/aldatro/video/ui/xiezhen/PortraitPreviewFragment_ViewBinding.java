/*
 * Connects PortraitPreviewFragment's preview image, title and description to views found by id
 * under the given root; findRequiredViewAsType fails if one is missing or of another type, and
 * unbind sets all three back to null.
 */
package com.aldatro.video.ui.xiezhen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PortraitPreviewFragment_ViewBinding implements Unbinder {

    private PortraitPreviewFragment target;

    @UiThread
    public PortraitPreviewFragment_ViewBinding(PortraitPreviewFragment target, View source) {
        this.target = target;
        target.ivPreview = Utils.findRequiredViewAsType(source, 2131297253, "field 'ivPreview'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, 2131298671, "field 'tvTitle'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, 2131298491, "field 'tvDesc'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PortraitPreviewFragment target = this.target;
        // Unbinding twice throws, because the first call clears target before it nulls the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ivPreview = null;
        target.tvTitle = null;
        target.tvDesc = null;
    }
}
