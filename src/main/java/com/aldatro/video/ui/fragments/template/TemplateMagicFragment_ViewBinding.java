/*
 * Binds TemplateMagicFragment's swipe refresh layout and grid from the inflated view, and clears
 * them again on unbind. The constructor fails if either view is missing or has another type. A
 * second unbind throws because target is already null, so the fragment must unbind exactly once
 * per bind.
 */
package com.aldatro.video.ui.fragments.template;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class TemplateMagicFragment_ViewBinding implements Unbinder {
  private TemplateMagicFragment target;

  @UiThread
  public TemplateMagicFragment_ViewBinding(TemplateMagicFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rvSames = Utils.findRequiredViewAsType(source, R.id.rv_sames, "field 'rvSames'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateMagicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.rvSames = null;
  }
}
