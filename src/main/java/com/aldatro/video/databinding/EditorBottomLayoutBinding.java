/*
 * Implements the ViewBinding contract, with getRoot returning the LinearLayout held in rootView
 * unchanged.
 */
package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class EditorBottomLayoutBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
