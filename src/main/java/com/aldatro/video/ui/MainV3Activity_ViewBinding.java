/*
 * Fills MainV3Activity's container and bottom-bar fields by looking up their ids in the given root
 * view; it fails at once if either view is missing or has the wrong type.
 */
package com.aldatro.video.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.aldatro.video.R;

public class MainV3Activity_ViewBinding implements Unbinder {
  private MainV3Activity target;

  @UiThread
  public MainV3Activity_ViewBinding(MainV3Activity target, View source) {
    this.target = target;

    target.llFrameLayout = Utils.findRequiredViewAsType(source, R.id.ll_frame_layout, "field 'llFrameLayout'", FrameLayout.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_view, "field 'bottomNavigationView'", BottomNavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainV3Activity target = this.target;
    // A second unbind throws, because target is set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llFrameLayout = null;
    target.bottomNavigationView = null;
  }
}
