/*
 * Binds the activity_protrait layout, whose root must be a FrameLayout, to a ViewPager and a
 * SmartTabLayout tab strip. inflate creates the tree, optionally adds it to a parent and hands it
 * to bind, which can also take a tree inflated elsewhere. Both views are required. The binding
 * only holds the two references and does not connect the tab strip to the pager.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public final class ActivityProtraitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Bound from the id viewpagertab, as viewPager is from viewpager; both ids are all lower case,
   * unlike the field names.
   */
  @NonNull
  public final SmartTabLayout viewPagerTab;

  private ActivityProtraitBinding(@NonNull FrameLayout rootView, @NonNull ViewPager viewPager,
      @NonNull SmartTabLayout viewPagerTab) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.viewPagerTab = viewPagerTab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProtraitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProtraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent, if given, only supplies LayoutParams; attachToParent true
    // with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_protrait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProtraitBinding bind(@NonNull View rootView) {
    // Every lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.viewpager;
      // A view with id viewpager that is not a ViewPager fails this generic assignment with
      // ClassCastException instead of producing the missing-view error.
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewpagertab;
      SmartTabLayout viewPagerTab = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerTab == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout; it is reached only
      // when both lookups succeeded.
      return new ActivityProtraitBinding((FrameLayout) rootView, viewPager, viewPagerTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
