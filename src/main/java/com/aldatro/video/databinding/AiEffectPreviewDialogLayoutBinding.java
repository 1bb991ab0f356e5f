/*
 * Implements ViewBinding, with getRoot returning the RelativeLayout stored in the private rootView
 * field.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class AiEffectPreviewDialogLayoutBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

}
