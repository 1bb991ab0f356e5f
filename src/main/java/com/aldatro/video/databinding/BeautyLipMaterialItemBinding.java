/*
 * Returns a single TextView as this binding's root view through ViewBinding's getRoot method.
 */
package com.aldatro.video.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class BeautyLipMaterialItemBinding implements ViewBinding {
  private TextView root;

  @Override
  public TextView getRoot() {
    return root;
  }
}
