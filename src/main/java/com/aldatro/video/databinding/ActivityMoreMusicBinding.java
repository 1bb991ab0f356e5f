package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding with one LinearLayout root field returned by getRoot and no factory
 * methods.
 */
public final class ActivityMoreMusicBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
