/*
 * Wraps a FrameLayout root for ViewBinding; getRoot hands back the stored rootView field, and the
 * class declares no child views.
 */
package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewImageFixLayoutBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
