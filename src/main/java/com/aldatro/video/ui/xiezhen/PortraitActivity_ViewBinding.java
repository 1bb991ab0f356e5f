/*
 * Connects PortraitActivity's tab strip and pager to views found by id under the given root,
 * failing if either is missing or of another type, and sets both back to null on unbind.
 */
package com.aldatro.video.ui.xiezhen;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class PortraitActivity_ViewBinding implements Unbinder {

    private PortraitActivity target;

    @UiThread
    public PortraitActivity_ViewBinding(PortraitActivity target, View source) {
        this.target = target;
        target.viewpagertab = Utils.findRequiredViewAsType(source, 2131298773, "field 'viewpagertab'", SmartTabLayout.class);
        target.viewpager = Utils.findRequiredViewAsType(source, 2131298772, "field 'viewpager'", ViewPager.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PortraitActivity target = this.target;
        // A second unbind throws, since the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.viewpagertab = null;
        target.viewpager = null;
    }
}
