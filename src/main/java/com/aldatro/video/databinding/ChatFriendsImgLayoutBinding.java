/*
 * Returns the layout's root view, held in a LinearLayout field, through ViewBinding's getRoot.
 */
package com.aldatro.video.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ChatFriendsImgLayoutBinding implements ViewBinding {
  private LinearLayout root;

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
