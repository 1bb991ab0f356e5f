/*
 * Wraps a LinearLayout as a ViewBinding; getRoot returns the stored rootView field unchanged to
 * callers.
 */
package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewStickerInfoLayoutBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
