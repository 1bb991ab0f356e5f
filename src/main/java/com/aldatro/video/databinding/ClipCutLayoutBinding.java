/*
 * Hands back the stored FrameLayout root whenever ViewBinding callers ask for the root view.
 */
package com.aldatro.video.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ClipCutLayoutBinding implements ViewBinding {
  private FrameLayout root;

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
