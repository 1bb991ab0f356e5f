/*
 * Binds MaterialLibFragment's tab strip and pager, routes the back button's clicks to onViewClick,
 * and undoes both on unbind. The button is kept in a field so that unbind can detach its listener.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MaterialLibFragment_ViewBinding implements Unbinder {
    private MaterialLibFragment target;

    private View button;

    @UiThread
    public MaterialLibFragment_ViewBinding(final MaterialLibFragment target, View source) {
        this.target = target;

        // Required lookups throw if an id is missing or its view has another type.
        target.viewpagertab = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'viewpagertab'", SmartTabLayout.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
        button = Utils.findRequiredView(source, R.id.bt_back, "method 'onViewClick'");
        // DebouncingOnClickListener drops a click that comes before the previous one has been
        // handled, so a double tap reaches onViewClick once.
        button.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onViewClick(v);
                    }
                });
    }

    @Override
    @CallSuper
    public void unbind() {
        MaterialLibFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewpagertab = null;
        target.viewpager = null;
        button.setOnClickListener(null);
        button = null;
    }
}
