/*
 * Holds typed references to the activity_text_quick_cut layout's RelativeLayout root and its
 * fifteen named children. These include the preview view, a SeekBar, a RecyclerView and two
 * overlay layouts. The inflate overloads build the tree from that layout and hand it to bind,
 * which finds each child by id in a fixed order and alone calls the private constructor. A missing
 * child ends the process with an exception naming that id, and the fields are final once set.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.pribelio.sdk.preview.VideoPreviewView;

public final class ActivityTextQuickCutBinding implements ViewBinding {
  /**
   * Unlike the LinearLayout roots of the other bindings, this root is a RelativeLayout, and
   * getRoot returns it under that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final RelativeLayout inputOverlay;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivRecallNext;

  @NonNull
  public final ImageView ivRecallPre;

  @NonNull
  public final ImageView ivVideoPlay;

  @NonNull
  public final VideoPreviewView liveWindow;

  /**
   * The view with id rl_video must be a JYVideoRelativeLayout or a subclass of it, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final JYVideoRelativeLayout rlVideo;

  @NonNull
  public final RecyclerView rvList;

  /**
   * Looked up by R.id.scrub. Any view found under that id must be a SeekBar for bind to succeed.
   */
  @NonNull
  public final SeekBar scrub;

  @NonNull
  public final RelativeLayout styleOverlay;

  @NonNull
  public final LinearLayout transcriptPanel;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Private, so bind is the only way to get an instance, and bind passes only views it has already
   * found non-null.
   */
  private ActivityTextQuickCutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout actions, @NonNull TextView btnOutput,
      @NonNull RelativeLayout inputOverlay, @NonNull ImageView ivClose,
      @NonNull ImageView ivRecallNext, @NonNull ImageView ivRecallPre,
      @NonNull ImageView ivVideoPlay, @NonNull VideoPreviewView liveWindow,
      @NonNull JYVideoRelativeLayout rlVideo, @NonNull RecyclerView rvList,
      @NonNull SeekBar scrub, @NonNull RelativeLayout styleOverlay,
      @NonNull LinearLayout transcriptPanel, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.actions = actions;
    this.btnOutput = btnOutput;
    this.inputOverlay = inputOverlay;
    this.ivClose = ivClose;
    this.ivRecallNext = ivRecallNext;
    this.ivRecallPre = ivRecallPre;
    this.ivVideoPlay = ivVideoPlay;
    this.liveWindow = liveWindow;
    this.rlVideo = rlVideo;
    this.rvList = rvList;
    this.scrub = scrub;
    this.styleOverlay = styleOverlay;
    this.transcriptPanel = transcriptPanel;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
  }

  /**
   * Returns the root passed to bind, typed as RelativeLayout to match the cast made there.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment, so the root is returned detached and without
   * parent-derived layout params.
   */
  @NonNull
  public static ActivityTextQuickCutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attachment is always off during inflation so the returned view is the layout root, not the
   * parent. When attachToParent is true the root is appended with addView, and a null parent then
   * throws NullPointerException.
   */
  @NonNull
  public static ActivityTextQuickCutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_text_quick_cut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order of the lookups decides which id is reported when several are absent. For example,
   * with both liveWindow and rv_list missing, the message names liveWindow because it is checked
   * first.
   */
  @NonNull
  public static ActivityTextQuickCutBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    // id is overwritten just before each lookup, so on a break it still holds the id whose search
    // returned null.
    missingId: {
      id = R.id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.btn_output;
      TextView btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.input_overlay;
      RelativeLayout inputOverlay = ViewBindings.findChildViewById(rootView, id);
      if (inputOverlay == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_recallNext;
      ImageView ivRecallNext = ViewBindings.findChildViewById(rootView, id);
      if (ivRecallNext == null) {
        break missingId;
      }

      id = R.id.iv_recallPre;
      ImageView ivRecallPre = ViewBindings.findChildViewById(rootView, id);
      if (ivRecallPre == null) {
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

      id = R.id.rl_video;
      JYVideoRelativeLayout rlVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlVideo == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.scrub;
      SeekBar scrub = ViewBindings.findChildViewById(rootView, id);
      if (scrub == null) {
        break missingId;
      }

      id = R.id.style_overlay;
      RelativeLayout styleOverlay = ViewBindings.findChildViewById(rootView, id);
      if (styleOverlay == null) {
        break missingId;
      }

      id = R.id.transcript_panel;
      LinearLayout transcriptPanel = ViewBindings.findChildViewById(rootView, id);
      if (transcriptPanel == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Runs only after all fifteen lookups succeed. The cast throws ClassCastException if the
      // root of the bound tree is not a RelativeLayout.
      return new ActivityTextQuickCutBinding((RelativeLayout) rootView, actions, btnOutput,
          inputOverlay, ivClose, ivRecallNext, ivRecallPre, ivVideoPlay, liveWindow, rlVideo, rvList,
          scrub, styleOverlay, transcriptPanel, tvCurrentTime, tvTotalTime);
    }
    // getResourceName gives the package:id/entry form, for example "<package>:id/liveWindow", and
    // it throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
