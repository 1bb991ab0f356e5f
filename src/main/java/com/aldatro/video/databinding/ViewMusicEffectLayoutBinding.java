/*
 * Binds a LinearLayout root alone; getRoot returns the stored rootView field, and no child view
 * fields are declared.
 */
package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewMusicEffectLayoutBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
