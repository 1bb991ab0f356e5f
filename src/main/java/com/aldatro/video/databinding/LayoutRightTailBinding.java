/*
 * Implements ViewBinding with a RelativeLayout root: getRoot returns rootView, the binding's only
 * field.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class LayoutRightTailBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
