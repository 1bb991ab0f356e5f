/*
 * Exposes a RelativeLayout as this binding's root; getRoot returns the rootView field unchanged.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityTakePictureBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
