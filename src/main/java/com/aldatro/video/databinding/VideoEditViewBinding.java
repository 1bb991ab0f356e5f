/*
 * Implements ViewBinding whose root is a HorizontalScrollView; getRoot returns that private
 * rootView field, and the class binds no child views.
 */
package com.aldatro.video.databinding;

import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VideoEditViewBinding implements ViewBinding {
  @NonNull
  private HorizontalScrollView rootView;

  @NonNull
  @Override
  public HorizontalScrollView getRoot() {
    return rootView;
  }
}
