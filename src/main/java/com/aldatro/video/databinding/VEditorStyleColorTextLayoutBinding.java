/*
 * Implements ViewBinding whose root is a NestedScrollView; getRoot returns that private rootView
 * field, and no child views are referenced.
 */
package com.aldatro.video.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class VEditorStyleColorTextLayoutBinding implements ViewBinding {
  @NonNull
  private NestedScrollView rootView;

  @NonNull
  @Override
  public NestedScrollView getRoot() {
    return rootView;
  }
}
