/*
 * Assigns MyCollectActivity's grid and empty-list text fields from the layout by id and clears
 * both in unbind; no click listeners are set here.
 */
package com.aldatro.video.ui.other;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class MyCollectActivity_ViewBinding implements Unbinder {
  private MyCollectActivity target;

  @UiThread
  public MyCollectActivity_ViewBinding(MyCollectActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks the view's class, so a layout with the wrong view type
    // fails as soon as it is bound.
    target.rvSames = Utils.findRequiredViewAsType(source, R.id.rv_sames, "field 'rvSames'", RecyclerView.class);
    target.tvNoCollected = Utils.findRequiredViewAsType(source, R.id.tv_no_collected, "field 'tvNoCollected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCollectActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvSames = null;
    target.tvNoCollected = null;
  }
}
