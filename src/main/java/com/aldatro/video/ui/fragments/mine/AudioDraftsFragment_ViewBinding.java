/*
 * Finds the draft list, the empty-state layout and the create button of an AudioDraftsFragment
 * under a root view and stores them on the fragment. Clicks on the button go through a debouncing
 * listener to onViewClick. unbind nulls these fields, removes the listener and throws if it is
 * called a second time.
 */
package com.aldatro.video.ui.fragments.mine;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AudioDraftsFragment_ViewBinding implements Unbinder {
  private AudioDraftsFragment target;

  /**
   * Kept here so unbind can remove the listener after target.btnCz has been set to null.
   */
  private View btnCzView;

  @UiThread
  public AudioDraftsFragment_ViewBinding(final AudioDraftsFragment target, View source) {
    this.target = target;

    View view;
    target.rvSames = Utils.findRequiredViewAsType(source, 2131298119, "field 'rvSames'", RecyclerView.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, 2131297995, "field 'rlEmpty'", RelativeLayout.class);
    // The description names both the field and the method, so a missing-view error shows which
    // binding failed.
    view = Utils.findRequiredView(source, 2131296564, "field 'btnCz' and method 'onViewClick'");
    target.btnCz = Utils.castView(view, 2131296564, "field 'btnCz'", Button.class);
    btnCzView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioDraftsFragment target = this.target;
    // A second unbind finds a null target and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSames = null;
    target.rlEmpty = null;
    target.btnCz = null;

    btnCzView.setOnClickListener(null);
    btnCzView = null;
  }
}
