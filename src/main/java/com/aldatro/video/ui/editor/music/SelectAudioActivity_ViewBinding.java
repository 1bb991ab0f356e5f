/*
 * Binds SelectAudioActivity's tab strip and ViewPager from the given view, and clears both fields
 * again on unbind.
 */
package com.aldatro.video.ui.editor.music;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class SelectAudioActivity_ViewBinding implements Unbinder {
    private SelectAudioActivity target;

    @UiThread
    public SelectAudioActivity_ViewBinding(SelectAudioActivity target, View source) {
        this.target = target;
        // A missing view or a view of the wrong type makes this lookup throw, so a layout without
        // these views fails at bind time.
        target.viewPagerTab = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'viewPagerTab'",
            SmartTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectAudioActivity target = this.target;
        if (target == null) {
            // Calling unbind twice throws an exception instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.viewPagerTab = null;
        target.viewPager = null;
    }
}
