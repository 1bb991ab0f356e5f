/*
 * Binds the photo source dialog's layout, a LinearLayout holding three text buttons for album,
 * camera and cancel. inflate creates the tree and hands it to bind. bind returns a binding only
 * when all three buttons are found, and otherwise throws naming the first missing id.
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

public final class DialogIdPhotoSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSourceAlbum;

  @NonNull
  public final TextView btnSourceCamera;

  @NonNull
  public final TextView btnSourceCancel;

  private DialogIdPhotoSourceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSourceAlbum, @NonNull TextView btnSourceCamera,
      @NonNull TextView btnSourceCancel) {
    // Every argument has already been checked as non-null by bind, the only caller of this private
    // constructor.
    this.rootView = rootView;
    this.btnSourceAlbum = btnSourceAlbum;
    this.btnSourceCamera = btnSourceCamera;
    this.btnSourceCancel = btnSourceCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIdPhotoSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIdPhotoSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the dialog's own root. It is added to the parent
    // below only if the caller asks, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_id_photo_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIdPhotoSourceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this block skips the constructor, with id left at the button that was not
    // found.
    missingId: {
      id = R.id.btn_source_album;
      TextView btnSourceAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnSourceAlbum == null) {
        break missingId;
      }

      id = R.id.btn_source_camera;
      TextView btnSourceCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSourceCamera == null) {
        break missingId;
      }

      id = R.id.btn_source_cancel;
      TextView btnSourceCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnSourceCancel == null) {
        break missingId;
      }

      // The cast requires the dialog layout's root to be a LinearLayout, otherwise it throws
      // ClassCastException.
      return new DialogIdPhotoSourceBinding((LinearLayout) rootView, btnSourceAlbum, btnSourceCamera,
          btnSourceCancel);
    }
    // Example: if btn_source_album is found but btn_source_camera is not, id is
    // R.id.btn_source_camera, and the message gives its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
