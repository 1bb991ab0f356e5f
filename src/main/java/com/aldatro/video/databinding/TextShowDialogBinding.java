package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding by returning its FrameLayout root field from getRoot, with no child
 * references.
 */
public final class TextShowDialogBinding implements ViewBinding {
  private FrameLayout root;

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
