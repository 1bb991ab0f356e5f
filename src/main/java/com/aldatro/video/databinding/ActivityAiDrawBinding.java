/*
 * Implements ViewBinding by returning its one LinearLayout field as the root view.
 */
package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityAiDrawBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
