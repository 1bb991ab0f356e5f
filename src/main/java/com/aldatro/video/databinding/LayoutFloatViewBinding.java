/*
 * Implements ViewBinding; getRoot hands back rootView, the only field, typed as FrameLayout.
 */
package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class LayoutFloatViewBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
