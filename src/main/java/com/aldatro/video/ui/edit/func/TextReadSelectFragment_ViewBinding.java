/*
 * Binds the voice grid fragment's swipe-refresh layout and RecyclerView fields to views in the
 * given source, and nulls both on unbind. Each view must exist with the expected type, and unbind
 * may run only once, since a second call finds target null and throws IllegalStateException.
 */
package com.aldatro.video.ui.edit.func;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TextReadSelectFragment_ViewBinding implements Unbinder {
  private TextReadSelectFragment target;

  @UiThread
  public TextReadSelectFragment_ViewBinding(TextReadSelectFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, 2131297623, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rvSames = Utils.findRequiredViewAsType(source, 2131298119, "field 'rvSames'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextReadSelectFragment target = this.target;
    // A null target means these bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.rvSames = null;
  }
}
