/*
 * Turns the fragment_home_mine layout into one object that holds its views. inflate builds the
 * view tree and hands the root to bind, which looks up 18 child views by id. Only when all 18 are
 * found does bind call the private constructor, which stores them in final fields. A caller can
 * also skip inflate and pass an already inflated root straight to bind. Because bind is the only
 * caller of the constructor, every field of a returned binding is non-null, and getRoot returns
 * the same RelativeLayout instance that bind was given.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public final class FragmentHomeMineBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field below is assigned once, from the matching lookup in bind, so it always
   * refers to the view found under its id when the binding was built. The id spellings differ from
   * some field names: viewPager is found under R.id.viewpager and viewPagerTab under
   * R.id.viewpagertab.
   */
  @NonNull
  public final ImageView ivHeadDefault;

  @NonNull
  public final ImageView ivReport;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivVipLogo;

  @NonNull
  public final LinearLayout llVip;

  @NonNull
  public final CollapsingToolbarLayout mainCollapsing;

  @NonNull
  public final AppBarLayout materialupAppbar;

  @NonNull
  public final Toolbar materialupToolbar;

  @NonNull
  public final RoundAngleImageView rivWx;

  @NonNull
  public final RelativeLayout rlHead;

  @NonNull
  public final TextView tvDeleteAll;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvVipTips;

  @NonNull
  public final TextView tvVipTitle;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final SmartTabLayout viewPagerTab;

  /**
   * Private, so bind is the only caller and runs only after its null checks. Arguments must keep
   * the field order. Several neighbours share a type, such as the four ImageViews and the six
   * TextViews, so swapping two of them would still compile but would store the wrong views.
   */
  private FragmentHomeMineBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivHeadDefault, @NonNull ImageView ivReport, @NonNull ImageView ivSetting,
      @NonNull ImageView ivVipLogo, @NonNull LinearLayout llVip,
      @NonNull CollapsingToolbarLayout mainCollapsing, @NonNull AppBarLayout materialupAppbar,
      @NonNull Toolbar materialupToolbar, @NonNull RoundAngleImageView rivWx,
      @NonNull RelativeLayout rlHead, @NonNull TextView tvDeleteAll, @NonNull TextView tvEdit,
      @NonNull TextView tvLogin, @NonNull TextView tvMsg, @NonNull TextView tvVipTips,
      @NonNull TextView tvVipTitle, @NonNull ViewPager viewPager,
      @NonNull SmartTabLayout viewPagerTab) {
    this.rootView = rootView;
    this.ivHeadDefault = ivHeadDefault;
    this.ivReport = ivReport;
    this.ivSetting = ivSetting;
    this.ivVipLogo = ivVipLogo;
    this.llVip = llVip;
    this.mainCollapsing = mainCollapsing;
    this.materialupAppbar = materialupAppbar;
    this.materialupToolbar = materialupToolbar;
    this.rivWx = rivWx;
    this.rlHead = rlHead;
    this.tvDeleteAll = tvDeleteAll;
    this.tvEdit = tvEdit;
    this.tvLogin = tvLogin;
    this.tvMsg = tvMsg;
    this.tvVipTips = tvVipTips;
    this.tvVipTitle = tvVipTitle;
    this.viewPager = viewPager;
    this.viewPagerTab = viewPagerTab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater even when it will not be attached, so the root's layout
    // params are generated for that parent type. Attaching, if asked for, is done separately by
    // addView below. When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_home_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeMineBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.iv_head_default;
      ImageView ivHeadDefault = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadDefault == null) {
        break missingId;
      }

      id = R.id.iv_report;
      ImageView ivReport = ViewBindings.findChildViewById(rootView, id);
      if (ivReport == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.iv_vip_logo;
      ImageView ivVipLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivVipLogo == null) {
        break missingId;
      }

      id = R.id.ll_vip;
      LinearLayout llVip = ViewBindings.findChildViewById(rootView, id);
      if (llVip == null) {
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

      id = R.id.rl_head;
      RelativeLayout rlHead = ViewBindings.findChildViewById(rootView, id);
      if (rlHead == null) {
        break missingId;
      }

      id = R.id.tv_delete_all;
      TextView tvDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteAll == null) {
        break missingId;
      }

      id = R.id.tv_edit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tv_vip_tips;
      TextView tvVipTips = ViewBindings.findChildViewById(rootView, id);
      if (tvVipTips == null) {
        break missingId;
      }

      id = R.id.tv_vip_title;
      TextView tvVipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVipTitle == null) {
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

      // Reached only when all 18 lookups succeeded. The cast requires the layout's root element to
      // be a RelativeLayout; any other root type raises ClassCastException here.
      return new FragmentHomeMineBinding((RelativeLayout) rootView, ivHeadDefault, ivReport,
          ivSetting, ivVipLogo, llVip, mainCollapsing, materialupAppbar, materialupToolbar, rivWx,
          rlHead, tvDeleteAll, tvEdit, tvLogin, tvMsg, tvVipTips, tvVipTitle, viewPager,
          viewPagerTab);
    }
    // Worked case: if only tv_login is absent, the twelve lookups before it succeed and id is
    // R.id.tv_login when the block is left. getResourceName then yields the full name in
    // package:id/tv_login form, which ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block. A layout that lacks a view fails here,
    // when the binding is built, rather than later when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
