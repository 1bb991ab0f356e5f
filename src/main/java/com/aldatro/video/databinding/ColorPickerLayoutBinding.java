/*
 * Returns a plain View, typed no narrower, as this binding's root view.
 */
package com.aldatro.video.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ColorPickerLayoutBinding implements ViewBinding {
  private View root;

  @Override
  public View getRoot() {
    return root;
  }
}
