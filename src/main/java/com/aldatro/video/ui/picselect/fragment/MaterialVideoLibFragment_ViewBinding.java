/*
 * Connects MaterialVideoLibFragment to its layout: the constructor looks up the recycler,
 * refresh-layout and empty-text views by resource id and stores them in the fragment's fields, and
 * unbind sets those fields back to null.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MaterialVideoLibFragment_ViewBinding implements Unbinder {
  private MaterialVideoLibFragment target;

  @UiThread
  public MaterialVideoLibFragment_ViewBinding(MaterialVideoLibFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, 2131297785, "field 'mRecyclerView'", RecyclerPreloadView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, 2131297914, "field 'mSwipeRefreshLayout'", RefreshLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, 2131298502, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MaterialVideoLibFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.tvEmpty = null;
  }
}
