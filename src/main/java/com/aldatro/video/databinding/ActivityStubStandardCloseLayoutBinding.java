/*
 * Exposes a FrameLayout as this binding's root; getRoot returns the rootView field unchanged.
 */
package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityStubStandardCloseLayoutBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
