/*
 * Wraps the fragment_home_same layout. inflate builds the view tree and passes its root to bind,
 * which finds five child views by id and only then calls the private constructor, so every field
 * of a returned binding is non-null. getRoot returns the FrameLayout root that was given to bind.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public final class FragmentHomeSameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final ImageView ivAdClose;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final SmartTabLayout viewPagerTab;

  /**
   * Private, and reached only from bind once all five lookups have succeeded. Arguments must
   * follow the field order.
   */
  private FragmentHomeSameBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull Button btnRefresh,
      @NonNull ImageView ivAdClose, @NonNull ViewPager viewPager,
      @NonNull SmartTabLayout viewPagerTab) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnRefresh = btnRefresh;
    this.ivAdClose = ivAdClose;
    this.viewPager = viewPager;
    this.viewPagerTab = viewPagerTab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeSameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeSameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while asking the inflater not to attach lets it build the root's layout
    // params for that parent. Attaching is done by addView below, which needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_home_same, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeSameBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    // Lookups run in the order banner_container, btn_refresh, iv_ad_close, viewpager,
    // viewpagertab, and id is set before each one. If iv_ad_close is the first view absent, for
    // example, id holds R.id.iv_ad_close when the block is left, and only that id is named even if
    // later views are missing too.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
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
      SmartTabLayout viewPagerTab = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerTab == null) {
        break missingId;
      }

      // The cast requires the inflated root element to be a FrameLayout; any other type raises
      // ClassCastException after all the lookups have passed.
      return new FragmentHomeSameBinding((FrameLayout) rootView, bannerContainer, btnRefresh,
          ivAdClose, viewPager, viewPagerTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
