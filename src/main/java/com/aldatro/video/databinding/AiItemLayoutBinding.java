/*
 * Implements ViewBinding by returning, from getRoot, the FrameLayout held in its rootView field.
 */
package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class AiItemLayoutBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

}
