/*
 * Binds the camera capture layout to nine typed fields, covering a TextureView, the app's own
 * IdPhotoGuideView and the surrounding buttons and hint text. inflate builds the tree from the
 * layout resource and then defers to bind, which can also be called directly on a tree inflated
 * elsewhere. bind fetches each required view in turn and fails on the first absent one, so a
 * binding exists only when all nine views are present.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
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
import com.aldatro.video.ui.img.idphoto.IdPhotoGuideView;

public final class ActivityIdPhotoCameraBinding implements ViewBinding {
  /**
   * The root is private and reachable only through getRoot, as the LinearLayout that bind cast it
   * to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnShutter;

  @NonNull
  public final FrameLayout flPreview;

  /**
   * Typed as the app's own view class, so the layout must declare guide_view as that class or a
   * subclass of it.
   */
  @NonNull
  public final IdPhotoGuideView guideView;

  @NonNull
  public final ImageView ivAlbum;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivSwitch;

  @NonNull
  public final LinearLayout llAlbum;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final TextView tvHint;

  private ActivityIdPhotoCameraBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnShutter,
      @NonNull FrameLayout flPreview, @NonNull IdPhotoGuideView guideView,
      @NonNull ImageView ivAlbum, @NonNull ImageView ivClose, @NonNull ImageView ivSwitch,
      @NonNull LinearLayout llAlbum, @NonNull TextureView textureView, @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.btnShutter = btnShutter;
    this.flPreview = flPreview;
    this.guideView = guideView;
    this.ivAlbum = ivAlbum;
    this.ivClose = ivClose;
    this.ivSwitch = ivSwitch;
    this.llAlbum = llAlbum;
    this.textureView = textureView;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIdPhotoCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, leaving the caller to place the returned root,
    // for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIdPhotoCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so inflate returns the new root. When the caller asks for it,
    // the root is added to the parent by hand below.
    View root = inflater.inflate(R.layout.activity_id_photo_camera, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIdPhotoCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A missing view breaks out of this block with id still set to the id being looked up, so the
    // code after the block knows exactly which id was absent.
    missingId: {
      id = R.id.btn_shutter;
      ImageView btnShutter = ViewBindings.findChildViewById(rootView, id);
      if (btnShutter == null) {
        break missingId;
      }

      id = R.id.fl_preview;
      FrameLayout flPreview = ViewBindings.findChildViewById(rootView, id);
      if (flPreview == null) {
        break missingId;
      }

      id = R.id.guide_view;
      // The generic lookup casts its result to IdPhotoGuideView, so a different view class
      // carrying this id fails with ClassCastException rather than returning null.
      IdPhotoGuideView guideView = ViewBindings.findChildViewById(rootView, id);
      if (guideView == null) {
        break missingId;
      }

      id = R.id.iv_album;
      ImageView ivAlbum = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbum == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_switch;
      ImageView ivSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitch == null) {
        break missingId;
      }

      id = R.id.ll_album;
      LinearLayout llAlbum = ViewBindings.findChildViewById(rootView, id);
      if (llAlbum == null) {
        break missingId;
      }

      id = R.id.texture_view;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all nine lookups have succeeded, so a root of
      // the wrong type fails here with ClassCastException.
      return new ActivityIdPhotoCameraBinding((LinearLayout) rootView, btnShutter, flPreview,
          guideView, ivAlbum, ivClose, ivSwitch, llAlbum, textureView, tvHint);
    }
    // Example: with btn_shutter found but fl_preview absent, the break leaves id at
    // R.id.fl_preview, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
