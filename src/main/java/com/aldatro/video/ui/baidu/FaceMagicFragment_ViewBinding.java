/*
 * Fills the fragment's refresh layout and list fields by id, and unbind sets them back to null.
 */
package com.aldatro.video.ui.baidu;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class FaceMagicFragment_ViewBinding implements Unbinder {
  private FaceMagicFragment target;

  @UiThread
  public FaceMagicFragment_ViewBinding(FaceMagicFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws at bind time.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rvSames = Utils.findRequiredViewAsType(source, R.id.rv_sames, "field 'rvSames'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceMagicFragment target = this.target;
    // The target is cleared first, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.rvSames = null;
  }
}
