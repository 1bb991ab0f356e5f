/*
 * Implements ViewBinding whose root is a FloatWordView, returned by getRoot from its only field.
 */
package com.aldatro.video.databinding;

import androidx.viewbinding.ViewBinding;

import com.aldatro.video.ui.teleprompter.FloatWordView;

public final class LayoutFloatWordsViewBinding implements ViewBinding {
  private FloatWordView rootView;

  @Override
  public FloatWordView getRoot() {
    return rootView;
  }
}
