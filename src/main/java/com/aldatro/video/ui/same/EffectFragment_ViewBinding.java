/*
 * Binds EffectFragment's rvSames and llBottomTime from the inflated view when ButterKnife.bind
 * runs in onCreateView, and sets them back to null in unbind, which onDestroyView calls.
 */
package com.aldatro.video.ui.same;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class EffectFragment_ViewBinding implements Unbinder {
  private EffectFragment target;

  @UiThread
  public EffectFragment_ViewBinding(EffectFragment target, View source) {
    this.target = target;

    target.rvSames = Utils.findRequiredViewAsType(source, R.id.rv_sames, "field 'rvSames'", RecyclerView.class);
    target.llBottomTime = Utils.findRequiredView(source, R.id.ll_bottom_time, "field 'llBottomTime'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EffectFragment target = this.target;
    // The target is dropped after the first unbind, so a second call fails at once with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSames = null;
    target.llBottomTime = null;
  }
}
