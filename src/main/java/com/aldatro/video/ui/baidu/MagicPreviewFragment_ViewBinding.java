/*
 * Wires the fragment's bound fields to views found by resource id in the inflated layout, and
 * routes taps on the surface view to onViewClick. unbind reverses this by nulling the fields and
 * removing the click listener. It may run only once.
 */
package com.aldatro.video.ui.baidu;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MagicPreviewFragment_ViewBinding implements Unbinder {
  private MagicPreviewFragment target;

  /**
   * Kept so unbind can remove the click listener it attached.
   */
  private View surfaceViewClickTarget;

  @UiThread
  public MagicPreviewFragment_ViewBinding(final MagicPreviewFragment target, View source) {
    this.target = target;

    View view;
    // A missing id throws, with a message that names the field and method needing the view.
    view = Utils.findRequiredView(source, 2131298291, "field 'surfaceView' and method 'onViewClick'");
    target.surfaceView = Utils.castView(view, 2131298291, "field 'surfaceView'", SurfaceView.class);
    surfaceViewClickTarget = view;
    // The debouncing listener drops a tap that follows another tap too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.avLoading = Utils.findRequiredViewAsType(source, 2131296464, "field 'avLoading'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, 2131298671, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, 2131298491, "field 'tvDesc'", TextView.class);
    target.ivPause = Utils.findRequiredViewAsType(source, 2131297243, "field 'ivPause'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagicPreviewFragment target = this.target;
    // The target is nulled first, so a second unbind call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
    target.avLoading = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.ivPause = null;

    surfaceViewClickTarget.setOnClickListener(null);
    surfaceViewClickTarget = null;
  }
}
