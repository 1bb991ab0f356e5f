/*
 * Binds the activity_user_agreement layout, a LinearLayout root, to five typed fields. Both
 * inflate overloads end in bind, which checks each id in order and throws with the name of the
 * first view it cannot find, so a returned instance has no null fields.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityUserAgreementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imCheck;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvPrivacy;

  /**
   * Declared as a plain View, so any view class under vi_empty is accepted without a
   * ClassCastException.
   */
  @NonNull
  public final View viEmpty;

  /**
   * Private; bind calls it only after all five lookups succeed.
   */
  private ActivityUserAgreementBinding(@NonNull LinearLayout rootView, @NonNull ImageView imCheck,
      @NonNull TextView tvAgreement, @NonNull TextView tvLogin, @NonNull TextView tvPrivacy,
      @NonNull View viEmpty) {
    this.rootView = rootView;
    this.imCheck = imCheck;
    this.tvAgreement = tvAgreement;
    this.tvLogin = tvLogin;
    this.tvPrivacy = tvPrivacy;
    this.viEmpty = viEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind gets the new root rather than parent; parent, when given,
    // only shapes the layout params, and attaching with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_user_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserAgreementBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup lets the break carry the failing id out of the block to the
    // error message; lookup order decides which missing view is reported first.
    missingId: {
      id = R.id.im_check;
      ImageView imCheck = ViewBindings.findChildViewById(rootView, id);
      if (imCheck == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_privacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.vi_empty;
      View viEmpty = ViewBindings.findChildViewById(rootView, id);
      if (viEmpty == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityUserAgreementBinding((LinearLayout) rootView, imCheck, tvAgreement,
          tvLogin, tvPrivacy, viEmpty);
    }
    // getResourceName gives the readable package:type/entry name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
