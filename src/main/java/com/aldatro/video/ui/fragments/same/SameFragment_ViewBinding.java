/*
 * Binds SameFragment's four annotated view fields to views found by id in the fragment's view, and
 * clears them again on unbind.
 */
package com.aldatro.video.ui.fragments.same;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class SameFragment_ViewBinding implements Unbinder {
  private SameFragment target;

  @UiThread
  public SameFragment_ViewBinding(SameFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when the id is missing or the view has the wrong
    // type, so the layout must contain all four.
    target.viewpagertab = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'viewpagertab'", SmartTabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", FrameLayout.class);
    target.ivAdClose = Utils.findRequiredView(source, R.id.iv_ad_close, "field 'ivAdClose'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SameFragment target = this.target;
    // Clearing target first makes a second unbind fail here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpagertab = null;
    target.viewpager = null;
    target.bannerContainer = null;
    target.ivAdClose = null;
  }
}
