/*
 * Implements ViewBinding by returning the ConstraintLayout held in its root field as the root
 * view.
 */
package com.aldatro.video.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CustomPortDialogActionBarBinding implements ViewBinding {
  private ConstraintLayout root;

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
