/*
 * Hands back the stored RelativeLayout root whenever ViewBinding callers ask for the root view.
 */
package com.aldatro.video.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class BitmapLayoutBinding implements ViewBinding {
  private RelativeLayout root;

  @Override
  public RelativeLayout getRoot() {
    return root;
  }
}
