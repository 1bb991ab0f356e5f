/*
 * Binds fragment_demo to typed fields for a screen with a collapsing app bar, a toolbar, a tab
 * strip and a pager. inflate inflates the layout and passes the root to bind; bind looks up eight
 * children in a fixed order, stops at the first absent one, and otherwise builds the binding
 * through the private constructor. getRoot then exposes the root RelativeLayout while the children
 * stay reachable through public final fields.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.aldatro.video.R;
import com.aldatro.video.widget.RoundAngleImageView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public final class FragmentDemoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final CollapsingToolbarLayout mainCollapsing;

  @NonNull
  public final AppBarLayout materialupAppbar;

  @NonNull
  public final Toolbar materialupToolbar;

  @NonNull
  public final RoundAngleImageView rivWx;

  @NonNull
  public final TextView tvLogin;

  /**
   * The binding only holds the pager and the tab strip; nothing in this class connects them to
   * each other.
   */
  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final SmartTabLayout viewPagerTab;

  private FragmentDemoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivSetting,
      @NonNull CollapsingToolbarLayout mainCollapsing, @NonNull AppBarLayout materialupAppbar,
      @NonNull Toolbar materialupToolbar, @NonNull RoundAngleImageView rivWx,
      @NonNull TextView tvLogin, @NonNull ViewPager viewPager,
      @NonNull SmartTabLayout viewPagerTab) {
    this.rootView = rootView;
    this.ivSetting = ivSetting;
    this.mainCollapsing = mainCollapsing;
    this.materialupAppbar = materialupAppbar;
    this.materialupToolbar = materialupToolbar;
    this.rivWx = rivWx;
    this.tvLogin = tvLogin;
    this.viewPager = viewPager;
    this.viewPagerTab = viewPagerTab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDemoBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attaching, so the caller adds getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the view is added with addView below; with
    // attachToParent true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.fragment_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDemoBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Lookups run in this order; a missing iv_setting aborts before any of the other seven IDs
      // is searched.
      id = R.id.iv_setting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.main_collapsing;
      CollapsingToolbarLayout mainCollapsing = ViewBindings.findChildViewById(rootView, id);
      if (mainCollapsing == null) {
        break missingId;
      }

      id = R.id.materialup_appbar;
      AppBarLayout materialupAppbar = ViewBindings.findChildViewById(rootView, id);
      if (materialupAppbar == null) {
        break missingId;
      }

      id = R.id.materialup_toolbar;
      Toolbar materialupToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialupToolbar == null) {
        break missingId;
      }

      id = R.id.riv_wx;
      RoundAngleImageView rivWx = ViewBindings.findChildViewById(rootView, id);
      if (rivWx == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      // The field viewPager comes from R.id.viewpager and viewPagerTab from R.id.viewpagertab, so
      // an ID rename in the layout must be matched in both places.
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

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new FragmentDemoBinding((RelativeLayout) rootView, ivSetting, mainCollapsing,
          materialupAppbar, materialupToolbar, rivWx, tvLogin, viewPager, viewPagerTab);
    }
    // getResourceName turns the numeric ID back into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
