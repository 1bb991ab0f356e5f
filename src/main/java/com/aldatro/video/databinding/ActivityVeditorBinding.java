/*
 * Implements ViewBinding with a single LinearLayout root field, which getRoot returns as it
 * stands.
 */
package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityVeditorBinding implements ViewBinding {
  private LinearLayout rootView;

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
