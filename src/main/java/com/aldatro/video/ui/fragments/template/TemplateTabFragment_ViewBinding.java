/*
 * Connects a TemplateTabFragment to its layout: the constructor looks up five views under the
 * given root by id and stores them in the fragment's fields, and unbind later sets those fields
 * back to null so the fragment stops holding the views.
 */
package com.aldatro.video.ui.fragments.template;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class TemplateTabFragment_ViewBinding implements Unbinder {

  private TemplateTabFragment target;

  @UiThread
  public TemplateTabFragment_ViewBinding(final TemplateTabFragment target, View source) {
    this.target = target;

    target.viewpagertab = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'viewpagertab'", SmartTabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
    // Looked up as a plain View, so unlike the other four lookups no type is checked for this
    // field.
    target.ivAdClose = Utils.findRequiredView(source, R.id.iv_ad_close, "field 'ivAdClose'");
    target.btnRefresh = Utils.findRequiredViewAsType(source, R.id.sfv, "field 'btnRefresh'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateTabFragment target = this.target;
    // A second unbind call ends here because the first one already nulled target, so clearing
    // twice fails with an exception.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.viewpagertab = null;
    target.viewpager = null;
    target.bannerContainer = null;
    target.ivAdClose = null;
    target.btnRefresh = null;
  }
}
