/*
 * Implements ViewBinding by returning, through getRoot, the FrameLayout held in its private,
 * non-final rootView field.
 */
package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemTextAnimHorizontalViewBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
