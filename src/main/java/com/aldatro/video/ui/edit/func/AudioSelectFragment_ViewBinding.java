/*
 * Finds the swipe-refresh layout and the list by id in the fragment's root view and stores them on
 * the fragment; unbind clears both and throws if it is called twice.
 */
package com.aldatro.video.ui.edit.func;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AudioSelectFragment_ViewBinding implements Unbinder {
  private AudioSelectFragment target;

  @UiThread
  public AudioSelectFragment_ViewBinding(AudioSelectFragment target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the id is absent or the view is of another type.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, 2131297623, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rvSames = Utils.findRequiredViewAsType(source, 2131298119, "field 'rvSames'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target is what makes a repeated unbind detectable.
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.rvSames = null;
  }
}
