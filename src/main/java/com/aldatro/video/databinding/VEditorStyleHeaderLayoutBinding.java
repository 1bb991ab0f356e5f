/*
 * Binds a RelativeLayout root alone for the ViewBinding interface; getRoot hands back the stored
 * rootView field, with no child fields.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VEditorStyleHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
