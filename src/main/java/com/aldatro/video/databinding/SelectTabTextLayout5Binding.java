/*
 * Implements ViewBinding by returning its SizeTextView root field from getRoot, with no child
 * references.
 */
package com.aldatro.video.databinding;

import androidx.viewbinding.ViewBinding;

import com.aldatro.video.widget.SizeTextView;

public final class SelectTabTextLayout5Binding implements ViewBinding {
  private SizeTextView root;

  @Override
  public SizeTextView getRoot() {
    return root;
  }
}
