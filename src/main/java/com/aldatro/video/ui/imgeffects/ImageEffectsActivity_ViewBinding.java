/*
 * Binds ImageEffectsActivity's viewpager, bannerContainer and ivAdClose to views found under a
 * source view, and nulls them again on unbind.
 */
package com.aldatro.video.ui.imgeffects;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ImageEffectsActivity_ViewBinding implements Unbinder {
  private ImageEffectsActivity target;

  @UiThread
  public ImageEffectsActivity_ViewBinding(ImageEffectsActivity target, View source) {
    this.target = target;

    target.viewpager = Utils.findRequiredViewAsType(source, 2131298772, "field 'viewpager'", ViewPager.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, 2131296471, "field 'bannerContainer'", FrameLayout.class);
    // ivAdClose is declared as a plain View, so it is found without a type cast.
    target.ivAdClose = Utils.findRequiredView(source, 2131297122, "field 'ivAdClose'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageEffectsActivity target = this.target;
    // Calling unbind a second time throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.bannerContainer = null;
    target.ivAdClose = null;
  }
}
