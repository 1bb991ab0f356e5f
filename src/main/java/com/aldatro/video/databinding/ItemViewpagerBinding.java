/*
 * Implements ViewBinding with a GridView root: getRoot returns rootView, its only field.
 */
package com.aldatro.video.databinding;

import android.widget.GridView;

import androidx.viewbinding.ViewBinding;

public final class ItemViewpagerBinding implements ViewBinding {
  private GridView rootView;

  @Override
  public GridView getRoot() {
    return rootView;
  }
}
