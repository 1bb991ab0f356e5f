/*
 * Binds the activity_export_path layout: a RelativeLayout root holding a ViewPager and a
 * SmartTabLayout tab strip. inflate creates the root and calls bind. bind finds viewpager, then
 * viewpagertab, and passes both to the private constructor, or throws NullPointerException naming
 * the first id it cannot find.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public final class ActivityExportPathBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager viewPager;

  /**
   * The tab strip from the SmartTabLayout library; this binding only holds it and does not link it
   * to viewPager.
   */
  @NonNull
  public final SmartTabLayout viewPagerTab;

  private ActivityExportPathBinding(@NonNull RelativeLayout rootView, @NonNull ViewPager viewPager,
      @NonNull SmartTabLayout viewPagerTab) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.viewPagerTab = viewPagerTab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExportPathBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExportPathBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; attachToParent true adds it to parent afterwards, so parent must then
    // be non-null.
    View root = inflater.inflate(R.layout.activity_export_path, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExportPathBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.viewpager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Only checked once viewpager was found, so with both missing the message names viewpager.
      id = R.id.viewpagertab;
      SmartTabLayout viewPagerTab = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerTab == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new ActivityExportPathBinding((RelativeLayout) rootView, viewPager, viewPagerTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
