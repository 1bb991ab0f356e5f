package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding by returning its RelativeLayout root field from getRoot, with no child
 * references.
 */
public final class TextSettingChangeLayoutBinding implements ViewBinding {
  private RelativeLayout root;

  @Override
  public RelativeLayout getRoot() {
    return root;
  }
}
