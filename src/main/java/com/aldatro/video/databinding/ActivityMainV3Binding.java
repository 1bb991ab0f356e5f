/*
 * Binds the main screen layout, a frame container plus a bottom navigation bar, to two typed
 * fields. inflate builds R.layout.activity_main_v3 and hands its root to bind. bind requires both
 * children and throws, naming the first one it cannot find.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.aldatro.video.R;

public final class ActivityMainV3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout llFrameLayout;

  @NonNull
  public final BottomNavigationView mainTabs;

  private ActivityMainV3Binding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout llFrameLayout, @NonNull BottomNavigationView mainTabs) {
    this.rootView = rootView;
    this.llFrameLayout = llFrameLayout;
    this.mainTabs = mainTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainV3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainV3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the returned view is the new root rather than parent; attaching is
    // done by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main_v3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainV3Binding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If ll_frameLayout is missing, the break happens before main_tabs is looked up, so only that
    // first id appears in the message.
    missingId: {
      id = R.id.ll_frameLayout;
      FrameLayout llFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (llFrameLayout == null) {
        break missingId;
      }

      id = R.id.main_tabs;
      BottomNavigationView mainTabs = ViewBindings.findChildViewById(rootView, id);
      if (mainTabs == null) {
        break missingId;
      }

      // The view given to bind must itself be a LinearLayout, or this cast throws
      // ClassCastException.
      return new ActivityMainV3Binding((LinearLayout) rootView, llFrameLayout, mainTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
