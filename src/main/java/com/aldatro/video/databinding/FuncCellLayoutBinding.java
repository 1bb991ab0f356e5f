/*
 * Implements ViewBinding with a RelativeLayout root, returning the private rootView field from
 * getRoot.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class FuncCellLayoutBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
