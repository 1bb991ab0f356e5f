/*
 * Binds four required child views and the LinearLayout root of activity_face_magic into typed
 * fields. inflate builds the tree without attaching it through the inflater, adds it to parent
 * only on request, then calls bind. bind checks each id in field order and throws at the first one
 * missing.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public final class ActivityFaceMagicBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final ImageView ivAdClose;

  /**
   * Filled from R.id.viewpager; the field name and the id differ in case.
   */
  @NonNull
  public final ViewPager viewPager;

  /**
   * A SmartTabLayout filled from R.id.viewpagertab, not from an id matching the field name.
   */
  @NonNull
  public final SmartTabLayout tabLayout;

  private ActivityFaceMagicBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull ImageView ivAdClose,
      @NonNull ViewPager viewPager, @NonNull SmartTabLayout tabLayout) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.ivAdClose = ivAdClose;
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceMagicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceMagicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that root is the inflated layout; parent, which must be
    // non-null if attachToParent is true, only shapes its LayoutParams.
    View root = inflater.inflate(R.layout.activity_face_magic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceMagicBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each break leaves id set to the lookup that failed, e.g. R.id.viewpager when only the pager
    // is absent, and that value names the view in the exception.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.iv_ad_close;
      ImageView ivAdClose = ViewBindings.findChildViewById(rootView, id);
      if (ivAdClose == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewpagertab;
      SmartTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; otherwise bind throws a
      // ClassCastException instead of the missing-view error.
      return new ActivityFaceMagicBinding((LinearLayout) rootView, bannerContainer, ivAdClose,
          viewPager, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
