/*
 * Implements ViewBinding by returning its LinearLayout root field from getRoot, with no child
 * references.
 */
package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class SelectTextReadViewBinding implements ViewBinding {
  private LinearLayout root;

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
