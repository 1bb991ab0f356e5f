/*
 * Connects the pager, tab strip and top-right button of MaterialImageTabFragment to the inflated
 * view, and later undoes that link. The constructor looks up each required view and routes the
 * button's clicks to onViewClick through a debouncing listener. unbind nulls the fields and
 * detaches the listener. A second unbind throws, because the first one clears target.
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

public class MaterialImageTabFragment_ViewBinding implements Unbinder {
    private MaterialImageTabFragment target;
    private View clickView;

    @UiThread
    public MaterialImageTabFragment_ViewBinding(final MaterialImageTabFragment target, View source) {
        this.target = target;

        target.viewpagertab = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'viewpagertab'", SmartTabLayout.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
        // The button is kept in a field only so that unbind can remove its listener.
        this.clickView = Utils.findRequiredView(source, R.id.tv_right, "method 'onViewClick'");
        this.clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MaterialImageTabFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.viewpagertab = null;
        target.viewpager = null;

        this.clickView.setOnClickListener(null);
        this.clickView = null;
    }
}
