/*
 * Returns the layout's root view, held in a NestedScrollView field, through ViewBinding's getRoot.
 */
package com.aldatro.video.databinding;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class EditToolItemLayoutBinding implements ViewBinding {
  private NestedScrollView root;

  @Override
  public NestedScrollView getRoot() {
    return root;
  }
}
