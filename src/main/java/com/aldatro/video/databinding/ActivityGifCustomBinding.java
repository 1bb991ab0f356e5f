/*
 * Binds 14 typed child views of activity_gif_custom to public final fields, with the root kept
 * private behind getRoot. The flow is inflate, then bind, then the private constructor. bind
 * searches rootView's descendants for each id in field order, and throws as soon as one is
 * missing, so a returned binding is fully populated. Field types come from several packages: two
 * IndicatorSeekBar views, a VideoPreviewView and a JYVideoRelativeLayout. bind assigns each lookup
 * result to its typed local, so a layout declaring another class under any of these ids throws a
 * ClassCastException there.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.pribelio.sdk.preview.VideoPreviewView;
import com.warkiz.widget.IndicatorSeekBar;

public final class ActivityGifCustomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as TextView, not Button. Only TextView methods are available here without a cast,
   * which holds for btnTitle as well.
   */
  @NonNull
  public final TextView btnCrop;

  @NonNull
  public final TextView btnTitle;

  /**
   * bubbleSeekBar and bubbleSeekBar02 share the IndicatorSeekBar type but come from separate ids,
   * R.id.bubbleSeekBar and R.id.bubbleSeekBar02.
   */
  @NonNull
  public final IndicatorSeekBar bubbleSeekBar;

  @NonNull
  public final IndicatorSeekBar bubbleSeekBar02;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivVideoPlay;

  @NonNull
  public final VideoPreviewView liveWindow;

  @NonNull
  public final LinearLayout llAction;

  @NonNull
  public final RelativeLayout rlMainVideo;

  @NonNull
  public final RelativeLayout rlTopHead;

  /**
   * Typed as JYVideoRelativeLayout rather than RelativeLayout, unlike rlMainVideo and rlTopHead.
   */
  @NonNull
  public final JYVideoRelativeLayout rlVideo;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvRate;

  @NonNull
  public final TextView tvSize;

  /**
   * Private; bind is the only caller. The 15 parameters must stay in step with the argument list
   * in bind's return statement.
   */
  private ActivityGifCustomBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCrop,
      @NonNull TextView btnTitle, @NonNull IndicatorSeekBar bubbleSeekBar,
      @NonNull IndicatorSeekBar bubbleSeekBar02, @NonNull ImageView ivClose,
      @NonNull ImageView ivVideoPlay, @NonNull VideoPreviewView liveWindow,
      @NonNull LinearLayout llAction, @NonNull RelativeLayout rlMainVideo,
      @NonNull RelativeLayout rlTopHead, @NonNull JYVideoRelativeLayout rlVideo,
      @NonNull TextView tvAction, @NonNull TextView tvRate, @NonNull TextView tvSize) {
    this.rootView = rootView;
    this.btnCrop = btnCrop;
    this.btnTitle = btnTitle;
    this.bubbleSeekBar = bubbleSeekBar;
    this.bubbleSeekBar02 = bubbleSeekBar02;
    this.ivClose = ivClose;
    this.ivVideoPlay = ivVideoPlay;
    this.liveWindow = liveWindow;
    this.llAction = llAction;
    this.rlMainVideo = rlMainVideo;
    this.rlTopHead = rlTopHead;
    this.rlVideo = rlVideo;
    this.tvAction = tvAction;
    this.tvRate = tvRate;
    this.tvSize = tvSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGifCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGifCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so root is the layout's own root view; when attachToParent
    // is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_gif_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGifCustomBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id always holds the last id tried, so after a break it names the failing view; for example,
    // a layout without tv_rate stops here with id set to R.id.tv_rate.
    missingId: {
      id = R.id.btn_crop;
      TextView btnCrop = ViewBindings.findChildViewById(rootView, id);
      if (btnCrop == null) {
        break missingId;
      }

      id = R.id.btn_title;
      TextView btnTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnTitle == null) {
        break missingId;
      }

      id = R.id.bubbleSeekBar;
      IndicatorSeekBar bubbleSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSeekBar == null) {
        break missingId;
      }

      id = R.id.bubbleSeekBar02;
      IndicatorSeekBar bubbleSeekBar02 = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSeekBar02 == null) {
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

      id = R.id.liveWindow;
      VideoPreviewView liveWindow = ViewBindings.findChildViewById(rootView, id);
      if (liveWindow == null) {
        break missingId;
      }

      id = R.id.ll_action;
      LinearLayout llAction = ViewBindings.findChildViewById(rootView, id);
      if (llAction == null) {
        break missingId;
      }

      id = R.id.rl_main_video;
      RelativeLayout rlMainVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlMainVideo == null) {
        break missingId;
      }

      id = R.id.rl_top_head;
      RelativeLayout rlTopHead = ViewBindings.findChildViewById(rootView, id);
      if (rlTopHead == null) {
        break missingId;
      }

      id = R.id.rl_video;
      JYVideoRelativeLayout rlVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlVideo == null) {
        break missingId;
      }

      id = R.id.tv_action;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tv_rate;
      TextView tvRate = ViewBindings.findChildViewById(rootView, id);
      if (tvRate == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      // The LinearLayout cast is the last check; a root of any other class throws a
      // ClassCastException after all child lookups have passed.
      return new ActivityGifCustomBinding((LinearLayout) rootView, btnCrop, btnTitle, bubbleSeekBar,
          bubbleSeekBar02, ivClose, ivVideoPlay, liveWindow, llAction, rlMainVideo, rlTopHead,
          rlVideo, tvAction, tvRate, tvSize);
    }
    // The resource name is in package:type/entry form, which makes the message identify the view
    // by its layout id, not by a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
