/*
 * Builds a typed holder for the views of R.layout.activity_about_us. Either inflate overload turns
 * the layout into a view tree and hands its root to bind. bind looks up the seven required
 * children by id and returns a holder only when all of them are found; otherwise it throws, naming
 * the first id it could not find.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityAboutUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llVersion;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvIcp;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvRequestPermission;

  @NonNull
  public final TextView tvVersion;

  private ActivityAboutUsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llVersion,
      @NonNull TextView tvAgreement, @NonNull TextView tvIcp, @NonNull TextView tvId,
      @NonNull TextView tvPrivacy, @NonNull TextView tvRequestPermission,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.llVersion = llVersion;
    this.tvAgreement = tvAgreement;
    this.tvIcp = tvIcp;
    this.tvId = tvId;
    this.tvPrivacy = tvPrivacy;
    this.tvRequestPermission = tvRequestPermission;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams; use the
    // three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for LayoutParams, but attachToRoot stays false so inflate returns the
    // layout root rather than the parent; the root is then attached by hand. A true attachToParent
    // needs a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.activity_about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutUsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run in field order and stop at the first miss. Success returns from inside the
    // block, so only a break reaches the throw. Example: if tv_icp is absent, id is R.id.tv_icp
    // when the break runs and the message ends with id/tv_icp.
    missingId: {
      id = R.id.ll_version;
      LinearLayout llVersion = ViewBindings.findChildViewById(rootView, id);
      if (llVersion == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_icp;
      TextView tvIcp = ViewBindings.findChildViewById(rootView, id);
      if (tvIcp == null) {
        break missingId;
      }

      id = R.id.tv_id;
      TextView tvId = ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = R.id.tv_privacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tv_request_permission;
      TextView tvRequestPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestPermission == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast requires the layout's root element itself to be a LinearLayout; otherwise a
      // ClassCastException is thrown here.
      return new ActivityAboutUsBinding((LinearLayout) rootView, llVersion, tvAgreement, tvIcp, tvId,
          tvPrivacy, tvRequestPermission, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
