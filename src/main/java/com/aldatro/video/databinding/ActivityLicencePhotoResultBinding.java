/*
 * Binds the licence photo result layout to ten typed fields: four text buttons, three image views,
 * a sheet container and two labels. The inflate overloads create the view tree from the layout
 * resource and hand its root to bind. Code that already has an inflated tree can call bind
 * directly. bind succeeds only when every view is present, so callers can use each public field
 * without a null check.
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

public final class ActivityLicencePhotoResultBinding implements ViewBinding {
  /**
   * The inflated top-level LinearLayout, handed out through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAgain;

  @NonNull
  public final TextView btnDone;

  @NonNull
  public final TextView btnPrint;

  @NonNull
  public final TextView btnSaveSheet;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ImageView ivSheet;

  @NonNull
  public final LinearLayout llSheet;

  @NonNull
  public final TextView tvPhotoSpec;

  @NonNull
  public final TextView tvSheetCount;

  /**
   * Only bind calls this constructor, and only after every lookup has produced a non-null view.
   */
  private ActivityLicencePhotoResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnAgain, @NonNull TextView btnDone, @NonNull TextView btnPrint,
      @NonNull TextView btnSaveSheet, @NonNull ImageView ivClose, @NonNull ImageView ivPhoto,
      @NonNull ImageView ivSheet, @NonNull LinearLayout llSheet, @NonNull TextView tvPhotoSpec,
      @NonNull TextView tvSheetCount) {
    this.rootView = rootView;
    this.btnAgain = btnAgain;
    this.btnDone = btnDone;
    this.btnPrint = btnPrint;
    this.btnSaveSheet = btnSaveSheet;
    this.ivClose = ivClose;
    this.ivPhoto = ivPhoto;
    this.ivSheet = ivSheet;
    this.llSheet = llSheet;
    this.tvPhotoSpec = tvPhotoSpec;
    this.tvSheetCount = tvSheetCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind received, which is the root to pass to setContentView or
    // to add to a container.
    return rootView;
  }

  @NonNull
  public static ActivityLicencePhotoResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is returned unattached, and its
    // layout_ attributes are not matched against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicencePhotoResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root and makes it return the root itself.
    // Attaching, when it is requested, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_licence_photo_result, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicencePhotoResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out of this block and skips the constructor. id then still holds the id
    // that failed, ready for the error message.
    missingId: {
      id = R.id.btn_again;
      TextView btnAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnAgain == null) {
        break missingId;
      }

      id = R.id.btn_done;
      TextView btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_print;
      TextView btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.btn_save_sheet;
      TextView btnSaveSheet = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSheet == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.iv_sheet;
      ImageView ivSheet = ViewBindings.findChildViewById(rootView, id);
      if (ivSheet == null) {
        break missingId;
      }

      id = R.id.ll_sheet;
      LinearLayout llSheet = ViewBindings.findChildViewById(rootView, id);
      if (llSheet == null) {
        break missingId;
      }

      id = R.id.tv_photo_spec;
      TextView tvPhotoSpec = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoSpec == null) {
        break missingId;
      }

      id = R.id.tv_sheet_count;
      TextView tvSheetCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetCount == null) {
        break missingId;
      }

      // All ten views were found. rootView must be a LinearLayout, or this cast throws
      // ClassCastException.
      return new ActivityLicencePhotoResultBinding((LinearLayout) rootView, btnAgain, btnDone,
          btnPrint, btnSaveSheet, ivClose, ivPhoto, ivSheet, llSheet, tvPhotoSpec, tvSheetCount);
    }
    // Example: if every lookup through iv_sheet succeeds but ll_sheet returns null, id is
    // R.id.ll_sheet, and the message names it by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
