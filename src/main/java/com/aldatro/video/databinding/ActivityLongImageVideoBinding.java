/*
 * Binds the long-image video screen's layout to typed fields for eleven required child views. The
 * two inflate overloads build R.layout.activity_long_image_video and pass its root to bind. bind
 * looks up each child by id in a fixed order and builds the binding only if all are found.
 * Otherwise it throws with the resource name of the first id it could not find. The constructor is
 * private, so callers must go through inflate or bind, and getRoot returns the same tree the
 * fields point into.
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
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.widget.BubbleSeekBar;

public final class ActivityLongImageVideoBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root it receives to that class before storing it
   * here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final BubbleSeekBar bsrSpeed;

  @NonNull
  public final TextView btnExport;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivVideoPlay;

  @NonNull
  public final JYVideoRelativeLayout rlVideo;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvCut;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvSelect;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Private, so an instance exists only after bind has found every view; the arguments are stored
   * exactly as passed.
   */
  private ActivityLongImageVideoBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull BubbleSeekBar bsrSpeed,
      @NonNull TextView btnExport, @NonNull ImageView ivClose, @NonNull ImageView ivVideoPlay,
      @NonNull JYVideoRelativeLayout rlVideo, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvCut, @NonNull TextView tvEmpty, @NonNull TextView tvSelect,
      @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.bsrSpeed = bsrSpeed;
    this.btnExport = btnExport;
    this.ivClose = ivClose;
    this.ivVideoPlay = ivVideoPlay;
    this.rlVideo = rlVideo;
    this.tvCurrentTime = tvCurrentTime;
    this.tvCut = tvCut;
    this.tvEmpty = tvEmpty;
    this.tvSelect = tvSelect;
    this.tvTotalTime = tvTotalTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLongImageVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached, and the root's layout attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLongImageVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching later by hand makes this call return the new root itself;
    // inflate with attach set to true would return parent instead, and bind needs the inflated
    // root.
    View root = inflater.inflate(R.layout.activity_long_image_video, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLongImageVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block works as a forward jump: a failed lookup breaks out while id still holds
    // the failing id, which skips the return below.
    missingId: {
      id = R.id.banner_container;
      // Lookups run in this fixed order, so only the first missing view is reported; if both
      // bsr_speed and tv_cut are absent, the message names bsr_speed.
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.bsr_speed;
      BubbleSeekBar bsrSpeed = ViewBindings.findChildViewById(rootView, id);
      if (bsrSpeed == null) {
        break missingId;
      }

      id = R.id.btn_export;
      TextView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_video_play;
      ImageView ivVideoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlay == null) {
        break missingId;
      }

      id = R.id.rl_video;
      JYVideoRelativeLayout rlVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlVideo == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_cut;
      TextView tvCut = ViewBindings.findChildViewById(rootView, id);
      if (tvCut == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_select;
      TextView tvSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvSelect == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // This line is reached only when all eleven lookups returned non-null. The cast throws
      // ClassCastException if the view passed to bind is not a LinearLayout.
      return new ActivityLongImageVideoBinding((LinearLayout) rootView, bannerContainer, bsrSpeed,
          btnExport, ivClose, ivVideoPlay, rlVideo, tvCurrentTime, tvCut, tvEmpty, tvSelect,
          tvTotalTime);
    }
    // Converts the numeric id into its full resource name, of the form package:id/entry, so the
    // exception names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
