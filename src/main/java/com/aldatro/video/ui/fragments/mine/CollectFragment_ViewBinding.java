/*
 * Finds a CollectFragment's grid and its empty-state text under a root view and stores them on the
 * fragment. Since no click listeners are set, unbind only nulls those two fields; it throws
 * IllegalStateException if called a second time.
 */
package com.aldatro.video.ui.fragments.mine;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CollectFragment_ViewBinding implements Unbinder {
  private CollectFragment target;

  @UiThread
  public CollectFragment_ViewBinding(CollectFragment target, View source) {
    this.target = target;

    target.rvSames = Utils.findRequiredViewAsType(source, 2131298119, "field 'rvSames'", RecyclerView.class);
    target.tvNoCollected = Utils.findRequiredViewAsType(source, 2131298570, "field 'tvNoCollected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call throw.
    this.target = null;

    target.rvSames = null;
    target.tvNoCollected = null;
  }
}
