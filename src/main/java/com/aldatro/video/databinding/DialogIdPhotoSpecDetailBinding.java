/*
 * Turns the dialog_id_photo_spec_detail layout into typed view references. inflate builds the view
 * tree and hands it to bind, which finds ten named children under the root and passes them, with
 * the root, to the private constructor. Callers then read the public final fields and getRoot, and
 * nothing reassigns them. A layout lacking any child stops binding with a NullPointerException
 * naming the first absent id.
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

public final class DialogIdPhotoSpecDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAlbum;

  @NonNull
  public final TextView btnCamera;

  @NonNull
  public final LinearLayout llDetailColors;

  @NonNull
  public final LinearLayout rowDpi;

  @NonNull
  public final LinearLayout rowPrintSize;

  @NonNull
  public final TextView tvDetailName;

  @NonNull
  public final TextView tvDpi;

  @NonNull
  public final TextView tvFile;

  @NonNull
  public final TextView tvPixelSize;

  @NonNull
  public final TextView tvPrintSize;

  /**
   * Only bind calls this, and only once every lookup has returned non-null, so each field is set
   * once and never holds null.
   */
  private DialogIdPhotoSpecDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAlbum,
      @NonNull TextView btnCamera, @NonNull LinearLayout llDetailColors,
      @NonNull LinearLayout rowDpi, @NonNull LinearLayout rowPrintSize,
      @NonNull TextView tvDetailName, @NonNull TextView tvDpi, @NonNull TextView tvFile,
      @NonNull TextView tvPixelSize, @NonNull TextView tvPrintSize) {
    this.rootView = rootView;
    this.btnAlbum = btnAlbum;
    this.btnCamera = btnCamera;
    this.llDetailColors = llDetailColors;
    this.rowDpi = rowDpi;
    this.rowPrintSize = rowPrintSize;
    this.tvDetailName = tvDetailName;
    this.tvDpi = tvDpi;
    this.tvFile = tvFile;
    this.tvPixelSize = tvPixelSize;
    this.tvPrintSize = tvPrintSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIdPhotoSpecDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater turns none of the root's layout_ attributes into layout params,
    // and the result stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIdPhotoSpecDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept false so inflate returns the layout's own root rather than the parent,
    // which is the view bind expects; a given parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.dialog_id_photo_spec_detail, parent, false);
    // Attaching is done by hand instead, and a true flag with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIdPhotoSpecDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by resource name.
    int id;
    // A failed lookup breaks out of this block with id still naming the view just tried, which
    // skips the return. Example: if btn_album and btn_camera are found but ll_detail_colors is
    // absent, id stays R.id.ll_detail_colors, the later seven are never searched, and the message
    // names that id.
    missingId: {
      id = R.id.btn_album;
      TextView btnAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbum == null) {
        break missingId;
      }

      id = R.id.btn_camera;
      TextView btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.ll_detail_colors;
      LinearLayout llDetailColors = ViewBindings.findChildViewById(rootView, id);
      if (llDetailColors == null) {
        break missingId;
      }

      id = R.id.row_dpi;
      LinearLayout rowDpi = ViewBindings.findChildViewById(rootView, id);
      if (rowDpi == null) {
        break missingId;
      }

      id = R.id.row_print_size;
      LinearLayout rowPrintSize = ViewBindings.findChildViewById(rootView, id);
      if (rowPrintSize == null) {
        break missingId;
      }

      id = R.id.tv_detail_name;
      TextView tvDetailName = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailName == null) {
        break missingId;
      }

      id = R.id.tv_dpi;
      TextView tvDpi = ViewBindings.findChildViewById(rootView, id);
      if (tvDpi == null) {
        break missingId;
      }

      id = R.id.tv_file;
      TextView tvFile = ViewBindings.findChildViewById(rootView, id);
      if (tvFile == null) {
        break missingId;
      }

      id = R.id.tv_pixel_size;
      TextView tvPixelSize = ViewBindings.findChildViewById(rootView, id);
      if (tvPixelSize == null) {
        break missingId;
      }

      id = R.id.tv_print_size;
      TextView tvPrintSize = ViewBindings.findChildViewById(rootView, id);
      if (tvPrintSize == null) {
        break missingId;
      }

      // The cast needs the root itself to be a LinearLayout; any other type throws
      // ClassCastException even when every child exists.
      return new DialogIdPhotoSpecDetailBinding((LinearLayout) rootView, btnAlbum, btnCamera,
          llDetailColors, rowDpi, rowPrintSize, tvDetailName, tvDpi, tvFile, tvPixelSize,
          tvPrintSize);
    }
    // The resource name reads like "com.aldatro.video:id/tv_dpi".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
