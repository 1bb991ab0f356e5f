/*
 * Implements ViewBinding with a ConstraintLayout root, returning whatever the rootView field
 * holds.
 */
package com.aldatro.video.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentSecondBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
