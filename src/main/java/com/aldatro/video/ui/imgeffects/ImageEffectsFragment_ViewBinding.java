/*
 * Binds ImageEffectsFragment's refresh layout and list to views found under a source view; unbind
 * nulls both fields. Each lookup throws if the view is missing or of the wrong type.
 */
package com.aldatro.video.ui.imgeffects;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ImageEffectsFragment_ViewBinding implements Unbinder {
  private ImageEffectsFragment target;

  @UiThread
  public ImageEffectsFragment_ViewBinding(ImageEffectsFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, 2131297623, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rvSames = Utils.findRequiredViewAsType(source, 2131298119, "field 'rvSames'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageEffectsFragment target = this.target;
    // A second unbind throws, so onDestroyView must unbind only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.rvSames = null;
  }
}
