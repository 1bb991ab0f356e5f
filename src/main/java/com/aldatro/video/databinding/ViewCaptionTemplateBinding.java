/*
 * Implements ViewBinding by returning, through getRoot, the LinearLayout held in its private,
 * non-final rootView field.
 */
package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewCaptionTemplateBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
