/*
 * Binds the licence photo editing layout to eleven typed fields, among them a banner container, an
 * IdPhotoPreviewView and a row of background choices. Either inflate method inflates the layout
 * resource and passes the root to bind. bind can also wrap a tree the caller inflated itself. bind
 * looks up each view under that root and builds the binding only when every lookup has succeeded.
 * Otherwise it throws, naming the first id it could not find.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.img.idphoto.IdPhotoPreviewView;

public final class ActivityLicencePhotoBinding implements ViewBinding {
  /**
   * Only reachable through getRoot. The fields below are found under this view, not under the
   * window or activity.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final TextView btnChangePhoto;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final FrameLayout flPreviewArea;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llBackgrounds;

  /**
   * Declared as the app's IdPhotoPreviewView, so the view with id preview_view in the layout must
   * be of that type.
   */
  @NonNull
  public final IdPhotoPreviewView previewView;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvPlaceholder;

  @NonNull
  public final TextView tvReset;

  @NonNull
  public final TextView tvSpec;

  /**
   * Private. Instances come only from bind, after each argument has been checked to be non-null.
   */
  private ActivityLicencePhotoBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull TextView btnChangePhoto,
      @NonNull TextView btnSave, @NonNull FrameLayout flPreviewArea, @NonNull ImageView ivClose,
      @NonNull LinearLayout llBackgrounds, @NonNull IdPhotoPreviewView previewView,
      @NonNull TextView tvHint, @NonNull TextView tvPlaceholder, @NonNull TextView tvReset,
      @NonNull TextView tvSpec) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnChangePhoto = btnChangePhoto;
    this.btnSave = btnSave;
    this.flPreviewArea = flPreviewArea;
    this.ivClose = ivClose;
    this.llBackgrounds = llBackgrounds;
    this.previewView = previewView;
    this.tvHint = tvHint;
    this.tvPlaceholder = tvPlaceholder;
    this.tvReset = tvReset;
    this.tvSpec = tvSpec;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicencePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching; the caller decides where the
    // returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicencePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return this layout's root instead of
    // the parent, which bind needs.
    View root = inflater.inflate(R.layout.activity_licence_photo, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicencePhotoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id pointing
    // at the view that was absent.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_change_photo;
      TextView btnChangePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePhoto == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.fl_preview_area;
      FrameLayout flPreviewArea = ViewBindings.findChildViewById(rootView, id);
      if (flPreviewArea == null) {
        break missingId;
      }

      // iv_close is one id shared by several layouts in the app. The lookup only searches below
      // rootView, so the id does not need to be unique across screens.
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_backgrounds;
      LinearLayout llBackgrounds = ViewBindings.findChildViewById(rootView, id);
      if (llBackgrounds == null) {
        break missingId;
      }

      id = R.id.preview_view;
      // The generic lookup casts its result to IdPhotoPreviewView, so a view of another class
      // carrying this id raises ClassCastException.
      IdPhotoPreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_placeholder;
      TextView tvPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaceholder == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      TextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      id = R.id.tv_spec;
      TextView tvSpec = ViewBindings.findChildViewById(rootView, id);
      if (tvSpec == null) {
        break missingId;
      }

      // Reached only when all eleven lookups return non-null. The root must be a LinearLayout, or
      // this cast throws ClassCastException.
      return new ActivityLicencePhotoBinding((LinearLayout) rootView, bannerContainer,
          btnChangePhoto, btnSave, flPreviewArea, ivClose, llBackgrounds, previewView, tvHint,
          tvPlaceholder, tvReset, tvSpec);
    }
    // Example: if banner_container through fl_preview_area are found but iv_close is absent, id is
    // R.id.iv_close here, and the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
