/*
 * Binds the select screen's tab strip and ViewPager fields to their views in the given source and
 * nulls both on unbind. Both views are required, and unbind may run only once, since a second call
 * finds target null and throws IllegalStateException.
 */
package com.aldatro.video.ui.edit.func;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class TextAudioSelectActivity_ViewBinding implements Unbinder {
  private TextAudioSelectActivity target;

  @UiThread
  public TextAudioSelectActivity_ViewBinding(TextAudioSelectActivity target, View source) {
    this.target = target;

    target.viewpagertab = Utils.findRequiredViewAsType(source, 2131298773, "field 'viewpagertab'", SmartTabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, 2131298772, "field 'viewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextAudioSelectActivity target = this.target;
    // A null target means unbind already ran for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpagertab = null;
    target.viewpager = null;
  }
}
