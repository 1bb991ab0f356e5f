/*
 * Assigns SelectEditorFuncActivity's tool list view from the layout by id and clears it again in
 * unbind.
 */
package com.aldatro.video.ui.other;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class SelectEditorFuncActivity_ViewBinding implements Unbinder {
  private SelectEditorFuncActivity target;

  @UiThread
  public SelectEditorFuncActivity_ViewBinding(SelectEditorFuncActivity target, View source) {
    this.target = target;

    target.rvFuncs = Utils.findRequiredViewAsType(source, R.id.rv_funcs, "field 'rvFuncs'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectEditorFuncActivity target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvFuncs = null;
  }
}
