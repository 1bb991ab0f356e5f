/*
 * Wraps a RelativeLayout as a ViewBinding; getRoot returns the stored rootView field unchanged to
 * callers.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewSelectTextSettingBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
