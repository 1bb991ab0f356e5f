/*
 * Wraps the views of the activity_triple_cover layout, whose root is a RelativeLayout, in typed
 * final fields. Both inflate overloads end in bind, which looks up six views by id in a fixed
 * order and throws with the name of the first one missing. The root is exposed twice, through
 * getRoot and through the rootLayout field.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.triplecover.TripleCoverCropView;
import com.aldatro.video.ui.edit.triplecover.TripleCoverTextLayer;

public final class ActivityTripleCoverBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnAddText;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final FrameLayout flCropArea;

  @NonNull
  public final ImageView ivClose;

  /**
   * Not looked up by id: bind fills it with the root view itself, so rootLayout and getRoot()
   * return the same object.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout rlTopHead;

  /**
   * Both this and the next field are custom view types; bind throws ClassCastException if the view
   * under either id is of another class.
   */
  @NonNull
  public final TripleCoverCropView tripleCoverCropView;

  @NonNull
  public final TripleCoverTextLayer tripleCoverTextLayer;

  /**
   * Private, so only bind creates instances, and only after every lookup has returned non-null.
   */
  private ActivityTripleCoverBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnAddText,
      @NonNull TextView btnNext, @NonNull FrameLayout flCropArea, @NonNull ImageView ivClose,
      @NonNull RelativeLayout rootLayout, @NonNull RelativeLayout rlTopHead,
      @NonNull TripleCoverCropView tripleCoverCropView,
      @NonNull TripleCoverTextLayer tripleCoverTextLayer) {
    this.rootView = rootView;
    this.btnAddText = btnAddText;
    this.btnNext = btnNext;
    this.flCropArea = flCropArea;
    this.ivClose = ivClose;
    this.rootLayout = rootLayout;
    this.rlTopHead = rlTopHead;
    this.tripleCoverCropView = tripleCoverCropView;
    this.tripleCoverTextLayer = tripleCoverTextLayer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTripleCoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTripleCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so that bind receives the new root rather than parent;
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_triple_cover, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTripleCoverBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it on the missing view; when several are
    // missing, only the first one checked is reported.
    missingId: {
      id = R.id.btn_add_text;
      TextView btnAddText = ViewBindings.findChildViewById(rootView, id);
      if (btnAddText == null) {
        break missingId;
      }

      id = R.id.btn_next;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.fl_crop_area;
      FrameLayout flCropArea = ViewBindings.findChildViewById(rootView, id);
      if (flCropArea == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // The cast happens mid-sequence: a root that is not a RelativeLayout throws
      // ClassCastException here, before the remaining three ids are checked.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.rl_top_head;
      RelativeLayout rlTopHead = ViewBindings.findChildViewById(rootView, id);
      if (rlTopHead == null) {
        break missingId;
      }

      id = R.id.tripleCoverCropView;
      TripleCoverCropView tripleCoverCropView = ViewBindings.findChildViewById(rootView, id);
      if (tripleCoverCropView == null) {
        break missingId;
      }

      id = R.id.tripleCoverTextLayer;
      TripleCoverTextLayer tripleCoverTextLayer = ViewBindings.findChildViewById(rootView, id);
      if (tripleCoverTextLayer == null) {
        break missingId;
      }

      return new ActivityTripleCoverBinding((RelativeLayout) rootView, btnAddText, btnNext,
          flCropArea, ivClose, rootLayout, rlTopHead, tripleCoverCropView, tripleCoverTextLayer);
    }
    // Turns the failing id into its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
