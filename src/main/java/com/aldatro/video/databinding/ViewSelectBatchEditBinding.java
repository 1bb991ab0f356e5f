/*
 * Wraps a FrameLayout as a ViewBinding; getRoot returns the stored rootView field unchanged.
 */
package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewSelectBatchEditBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
