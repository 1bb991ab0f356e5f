/*
 * Implements ViewBinding by handing back its single LinearLayout field from getRoot.
 */
package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityAllToolsBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
