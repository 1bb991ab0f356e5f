/*
 * Binds the fragment's RecyclerView field from the inflated view when constructed, and sets it
 * back to null on unbind.
 */
package com.aldatro.video.ui.same;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class LutEffectFragment_ViewBinding implements Unbinder {
  private LutEffectFragment target;

  @UiThread
  public LutEffectFragment_ViewBinding(LutEffectFragment target, View source) {
    this.target = target;

    // If the id is missing or the view is not a RecyclerView, this call throws instead of leaving
    // the field null.
    target.rvSames = Utils.findRequiredViewAsType(source, R.id.rv_sames, "field 'rvSames'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LutEffectFragment target = this.target;
    // Nulling the target makes a second unbind call fail here rather than pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSames = null;
  }
}
