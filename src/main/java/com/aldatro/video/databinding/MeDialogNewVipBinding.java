/*
 * Gives typed access to the me_dialog_new_vip layout, whose root is a FrameLayout. inflate
 * produces the view tree, bind locates fourteen named children under that root, and the private
 * constructor stores them in public final fields. The children span several view types, including
 * a Button, a NestedScrollView and a RelativeLayout. If any child is absent, bind throws a
 * NullPointerException naming the first missing one, so a returned binding always has every field
 * filled.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class MeDialogNewVipBinding implements ViewBinding {
  /**
   * Exposed through getRoot; it is the very view passed to bind, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final Button btnSure;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivPaymentArrow;

  @NonNull
  public final LinearLayout llAgreement;

  @NonNull
  public final FrameLayout navBar;

  @NonNull
  public final LinearLayout privilegeTable;

  @NonNull
  public final LinearLayout productContainer;

  @NonNull
  public final LinearLayout purchaseBar;

  @NonNull
  public final RelativeLayout rlPayWay;

  @NonNull
  public final NestedScrollView scContent;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvPayWay;

  /**
   * Called only from bind, after all fourteen lookups have passed.
   */
  private MeDialogNewVipBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull Button btnSure, @NonNull ImageView ivBanner,
      @NonNull ImageView ivClose, @NonNull ImageView ivPaymentArrow,
      @NonNull LinearLayout llAgreement, @NonNull FrameLayout navBar,
      @NonNull LinearLayout privilegeTable, @NonNull LinearLayout productContainer,
      @NonNull LinearLayout purchaseBar, @NonNull RelativeLayout rlPayWay,
      @NonNull NestedScrollView scContent, @NonNull TextView tvAgreement,
      @NonNull TextView tvPayWay) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnSure = btnSure;
    this.ivBanner = ivBanner;
    this.ivClose = ivClose;
    this.ivPaymentArrow = ivPaymentArrow;
    this.llAgreement = llAgreement;
    this.navBar = navBar;
    this.privilegeTable = privilegeTable;
    this.productContainer = productContainer;
    this.purchaseBar = purchaseBar;
    this.rlPayWay = rlPayWay;
    this.scContent = scContent;
    this.tvAgreement = tvAgreement;
    this.tvPayWay = tvPayWay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeDialogNewVipBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the caller must place getRoot() into a window or
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeDialogNewVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept false so the inflater returns the layout's root rather than the parent; a
    // given parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.me_dialog_new_vip, parent, false);
    // Adds the root by hand; attachToParent set to true needs a non-null parent, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeDialogNewVipBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    // The fourteen lookups run in order from banner_container to tv_pay_way, and a miss breaks out
    // with id left at the view being sought. Example: if nav_bar is missing after the first six
    // succeed, id holds R.id.nav_bar and the last seven are skipped.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_sure;
      // The generic lookup is cast to the declared local type, so a view with this id that is not
      // a Button fails at this assignment with ClassCastException.
      Button btnSure = ViewBindings.findChildViewById(rootView, id);
      if (btnSure == null) {
        break missingId;
      }

      id = R.id.iv_banner;
      ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_payment_arrow;
      ImageView ivPaymentArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivPaymentArrow == null) {
        break missingId;
      }

      id = R.id.ll_agreement;
      LinearLayout llAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llAgreement == null) {
        break missingId;
      }

      id = R.id.nav_bar;
      FrameLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.privilege_table;
      LinearLayout privilegeTable = ViewBindings.findChildViewById(rootView, id);
      if (privilegeTable == null) {
        break missingId;
      }

      id = R.id.product_container;
      LinearLayout productContainer = ViewBindings.findChildViewById(rootView, id);
      if (productContainer == null) {
        break missingId;
      }

      id = R.id.purchase_bar;
      LinearLayout purchaseBar = ViewBindings.findChildViewById(rootView, id);
      if (purchaseBar == null) {
        break missingId;
      }

      id = R.id.rl_pay_way;
      RelativeLayout rlPayWay = ViewBindings.findChildViewById(rootView, id);
      if (rlPayWay == null) {
        break missingId;
      }

      id = R.id.sc_content;
      NestedScrollView scContent = ViewBindings.findChildViewById(rootView, id);
      if (scContent == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_pay_way;
      TextView tvPayWay = ViewBindings.findChildViewById(rootView, id);
      if (tvPayWay == null) {
        break missingId;
      }

      // The root cast needs a FrameLayout; a different root type throws ClassCastException, but
      // only after every child has been found.
      return new MeDialogNewVipBinding((FrameLayout) rootView, bannerContainer, btnSure, ivBanner,
          ivClose, ivPaymentArrow, llAgreement, navBar, privilegeTable, productContainer,
          purchaseBar, rlPayWay, scContent, tvAgreement, tvPayWay);
    }
    // The resource name reads like "com.aldatro.video:id/btn_sure" and is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never hold a half-built binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
