/*
 * Binds the activity_setting layout, a LinearLayout root, to one object that exposes 28 child
 * views as final fields: two buttons, three plain views, five nested LinearLayouts, a Switch and
 * seventeen TextViews. Both inflate overloads build the tree without letting the inflater attach
 * it, then call bind, the only caller of the private constructor. bind fetches each id in a fixed
 * order and stops at the first one not found, throwing a NullPointerException that names it.
 * Otherwise it passes every view, in the same order, to the constructor.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivitySettingBinding implements ViewBinding {
  /**
   * The same view that was handed to bind, cast to LinearLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnCopy;

  /**
   * lineRemoveUser, lineUser and lineVip are typed as plain View, so bind accepts any widget class
   * at those ids, while every other field needs its exact class or a subclass.
   */
  @NonNull
  public final View lineRemoveUser;

  @NonNull
  public final View lineUser;

  @NonNull
  public final View lineVip;

  @NonNull
  public final LinearLayout llDevelop;

  @NonNull
  public final LinearLayout llPay;

  @NonNull
  public final LinearLayout llUser;

  @NonNull
  public final LinearLayout llVip;

  @NonNull
  public final LinearLayout llVipcode;

  /**
   * Typed as android.widget.Switch; a view of an unrelated class at st_switch makes bind throw
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final Switch stSwitch;

  @NonNull
  public final TextView tvAboutUs;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvCleanCache;

  @NonNull
  public final TextView tvExportVideo;

  @NonNull
  public final TextView tvInformation;

  @NonNull
  public final TextView tvKefuQq;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvPermissionlist;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvRemoveAccount;

  @NonNull
  public final TextView tvRequestPermission;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvSuggestion;

  @NonNull
  public final TextView tvThirdpart;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvVipTime;

  /**
   * Parameter order matches the argument list at the end of bind; seventeen parameters are
   * TextView, so swapping two of them still compiles but binds each field to the wrong view.
   */
  private ActivitySettingBinding(@NonNull LinearLayout rootView, @NonNull Button btnContinue,
      @NonNull Button btnCopy, @NonNull View lineRemoveUser, @NonNull View lineUser,
      @NonNull View lineVip, @NonNull LinearLayout llDevelop, @NonNull LinearLayout llPay,
      @NonNull LinearLayout llUser, @NonNull LinearLayout llVip, @NonNull LinearLayout llVipcode,
      @NonNull Switch stSwitch, @NonNull TextView tvAboutUs, @NonNull TextView tvAgreement,
      @NonNull TextView tvCleanCache, @NonNull TextView tvExportVideo,
      @NonNull TextView tvInformation, @NonNull TextView tvKefuQq, @NonNull TextView tvLogout,
      @NonNull TextView tvPermissionlist, @NonNull TextView tvPrivacy,
      @NonNull TextView tvRemoveAccount, @NonNull TextView tvRequestPermission,
      @NonNull TextView tvShare, @NonNull TextView tvSuggestion, @NonNull TextView tvThirdpart,
      @NonNull TextView tvUserName, @NonNull TextView tvVersion, @NonNull TextView tvVipTime) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnCopy = btnCopy;
    this.lineRemoveUser = lineRemoveUser;
    this.lineUser = lineUser;
    this.lineVip = lineVip;
    this.llDevelop = llDevelop;
    this.llPay = llPay;
    this.llUser = llUser;
    this.llVip = llVip;
    this.llVipcode = llVipcode;
    this.stSwitch = stSwitch;
    this.tvAboutUs = tvAboutUs;
    this.tvAgreement = tvAgreement;
    this.tvCleanCache = tvCleanCache;
    this.tvExportVideo = tvExportVideo;
    this.tvInformation = tvInformation;
    this.tvKefuQq = tvKefuQq;
    this.tvLogout = tvLogout;
    this.tvPermissionlist = tvPermissionlist;
    this.tvPrivacy = tvPrivacy;
    this.tvRemoveAccount = tvRemoveAccount;
    this.tvRequestPermission = tvRequestPermission;
    this.tvShare = tvShare;
    this.tvSuggestion = tvSuggestion;
    this.tvThirdpart = tvThirdpart;
    this.tvUserName = tvUserName;
    this.tvVersion = tvVersion;
    this.tvVipTime = tvVipTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes get no LayoutParams from a parent, and the
    // tree stays detached until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater: parent only supplies LayoutParams here,
    // and addView below does the attaching, which needs a non-null parent whenever the flag is
    // true.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Lookups follow the field order; if btn_continue and tv_vip_time were both absent, the
      // error would name only btn_continue because the block is left at the first null.
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_copy;
      Button btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      // Plain View lookups: any view class at these three ids passes, so only absence can make
      // them fail.
      id = R.id.line_remove_user;
      View lineRemoveUser = ViewBindings.findChildViewById(rootView, id);
      if (lineRemoveUser == null) {
        break missingId;
      }

      id = R.id.line_user;
      View lineUser = ViewBindings.findChildViewById(rootView, id);
      if (lineUser == null) {
        break missingId;
      }

      id = R.id.line_vip;
      View lineVip = ViewBindings.findChildViewById(rootView, id);
      if (lineVip == null) {
        break missingId;
      }

      id = R.id.ll_develop;
      LinearLayout llDevelop = ViewBindings.findChildViewById(rootView, id);
      if (llDevelop == null) {
        break missingId;
      }

      id = R.id.ll_pay;
      LinearLayout llPay = ViewBindings.findChildViewById(rootView, id);
      if (llPay == null) {
        break missingId;
      }

      id = R.id.ll_user;
      LinearLayout llUser = ViewBindings.findChildViewById(rootView, id);
      if (llUser == null) {
        break missingId;
      }

      id = R.id.ll_vip;
      LinearLayout llVip = ViewBindings.findChildViewById(rootView, id);
      if (llVip == null) {
        break missingId;
      }

      id = R.id.ll_vipcode;
      LinearLayout llVipcode = ViewBindings.findChildViewById(rootView, id);
      if (llVipcode == null) {
        break missingId;
      }

      // findChildViewById returns whatever class the id holds, and the assignment to Switch casts
      // it, so a different widget here throws ClassCastException and never reaches the missing-id
      // path.
      id = R.id.st_switch;
      Switch stSwitch = ViewBindings.findChildViewById(rootView, id);
      if (stSwitch == null) {
        break missingId;
      }

      id = R.id.tv_about_us;
      TextView tvAboutUs = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutUs == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_clean_cache;
      TextView tvCleanCache = ViewBindings.findChildViewById(rootView, id);
      if (tvCleanCache == null) {
        break missingId;
      }

      id = R.id.tv_export_video;
      TextView tvExportVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvExportVideo == null) {
        break missingId;
      }

      id = R.id.tv_information;
      TextView tvInformation = ViewBindings.findChildViewById(rootView, id);
      if (tvInformation == null) {
        break missingId;
      }

      id = R.id.tv_kefu_qq;
      TextView tvKefuQq = ViewBindings.findChildViewById(rootView, id);
      if (tvKefuQq == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tv_permissionlist;
      TextView tvPermissionlist = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionlist == null) {
        break missingId;
      }

      id = R.id.tv_privacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tv_remove_account;
      TextView tvRemoveAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveAccount == null) {
        break missingId;
      }

      id = R.id.tv_request_permission;
      TextView tvRequestPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestPermission == null) {
        break missingId;
      }

      id = R.id.tv_share;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.tv_suggestion;
      TextView tvSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (tvSuggestion == null) {
        break missingId;
      }

      id = R.id.tv_thirdpart;
      TextView tvThirdpart = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdpart == null) {
        break missingId;
      }

      id = R.id.tv_userName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Last check; getting past it means all 28 views were found.
      id = R.id.tv_vip_time;
      TextView tvVipTime = ViewBindings.findChildViewById(rootView, id);
      if (tvVipTime == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after every lookup succeeded; a root of another type
      // throws ClassCastException here, not the missing-view error.
      return new ActivitySettingBinding((LinearLayout) rootView, btnContinue, btnCopy,
          lineRemoveUser, lineUser, lineVip, llDevelop, llPay, llUser, llVip, llVipcode, stSwitch,
          tvAboutUs, tvAgreement, tvCleanCache, tvExportVideo, tvInformation, tvKefuQq, tvLogout,
          tvPermissionlist, tvPrivacy, tvRemoveAccount, tvRequestPermission, tvShare, tvSuggestion,
          tvThirdpart, tvUserName, tvVersion, tvVipTime);
    }
    // Reached only through a break, with id holding the first id not found; getResourceName yields
    // a name such as package:id/btn_copy for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
