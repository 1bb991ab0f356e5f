/*
 * Looks up the tab layout and view pager by id in the given root view and stores them in a
 * SelectSameActivity's fields; unbind nulls those fields and drops the target.
 */
package com.aldatro.video.ui.same;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class SelectSameActivity_ViewBinding implements Unbinder  {
	private SelectSameActivity target;

	@UiThread
  public SelectSameActivity_ViewBinding(SelectSameActivity target, View source) {
    this.target = target;

  target.viewPagerTab = Utils.findRequiredViewAsType(source, 2131298773, "field 'viewPagerTab'", SmartTabLayout.class);
  target.viewPager = Utils.findRequiredViewAsType(source, 2131298772, "field 'viewPager'", ViewPager.class);
}

  @Override
  @CallSuper
  public void unbind() {
    SelectSameActivity target = this.target;
    // The first unbind clears the target, so a second call fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPagerTab = null;
    target.viewPager = null;
  }
}
