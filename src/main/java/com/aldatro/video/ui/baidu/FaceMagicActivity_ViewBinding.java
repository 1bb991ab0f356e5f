/*
 * Fills the activity's four view fields by id from a source view, and unbind sets them back to
 * null.
 */
package com.aldatro.video.ui.baidu;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class FaceMagicActivity_ViewBinding implements Unbinder {
  private FaceMagicActivity target;

  @UiThread
  public FaceMagicActivity_ViewBinding(FaceMagicActivity target, View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType throw when the id is missing from the layout, so
    // a layout without one of these ids fails at bind time.
    target.viewpagertab = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'viewpagertab'", SmartTabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
    target.ivAdClose = Utils.findRequiredView(source, R.id.iv_ad_close, "field 'ivAdClose'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceMagicActivity target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpagertab = null;
    target.viewpager = null;
    target.bannerContainer = null;
    target.ivAdClose = null;
  }
}
