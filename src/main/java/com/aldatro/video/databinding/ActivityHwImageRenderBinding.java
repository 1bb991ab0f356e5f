/*
 * Implements ViewBinding with a private RelativeLayout root field that getRoot returns as it
 * stands; the class defines no inflate or bind.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityHwImageRenderBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
