/*
 * Finds a DemoFragment's tab strip and view pager under a root view and stores them on the
 * fragment. unbind nulls both fields and throws IllegalStateException if it is called a second
 * time.
 */
package com.aldatro.video.ui.fragments.mine;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class DemoFragment_ViewBinding implements Unbinder {
  private DemoFragment target;

  @UiThread
  public DemoFragment_ViewBinding(DemoFragment target, View source) {
    this.target = target;

    target.viewpagertab = Utils.findRequiredViewAsType(source, 2131298773, "field 'viewpagertab'", SmartTabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, 2131298772, "field 'viewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DemoFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpagertab = null;
    target.viewpager = null;
  }
}
