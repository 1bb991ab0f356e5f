/*
 * Maps the activity_quick_shear_layout layout to a LinearLayout root and twenty-three typed child
 * references. The inflate overloads create the tree and delegate to bind, and bind can also wrap a
 * tree inflated elsewhere. bind resolves each id in turn and builds the binding only after the
 * last lookup succeeds. A constructed binding therefore never holds a null view, and its final
 * fields stay tied to one tree.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.pribelio.sdk.preview.VideoPreviewView;

public final class ActivityQuickShearLayoutBinding implements ViewBinding {
  /**
   * Private root, handed out by getRoot. It is the exact object given to bind, narrowed to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivRecallNext;

  @NonNull
  public final ImageView ivRecallPre;

  @NonNull
  public final ImageView ivVideoPlay;

  /**
   * liveWindow is typed as a VideoPreviewView from an SDK package, and rlVideo as the app's own
   * relative-layout widget. bind requires only that a view exists under each id; the typed
   * assignment enforces its class.
   */
  @NonNull
  public final VideoPreviewView liveWindow;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final LinearLayout llDisplayView;

  @NonNull
  public final LinearLayout llInvalid;

  @NonNull
  public final LinearLayout llInvalidContainer;

  @NonNull
  public final FrameLayout llRgContainer;

  @NonNull
  public final RelativeLayout rlMainVideo;

  @NonNull
  public final RelativeLayout rlOption;

  @NonNull
  public final RelativeLayout rlSubOption;

  @NonNull
  public final RelativeLayout rlTopHead;

  @NonNull
  public final JYVideoRelativeLayout rlVideo;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvCompleted;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvInvalid;

  @NonNull
  public final TextView tvMultiSelect;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Only bind calls this, after confirming all twenty-three views exist. The arguments are stored
   * in the same order as the field declarations.
   */
  private ActivityQuickShearLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnOutput, @NonNull ImageView ivClose, @NonNull ImageView ivRecallNext,
      @NonNull ImageView ivRecallPre, @NonNull ImageView ivVideoPlay,
      @NonNull VideoPreviewView liveWindow, @NonNull LinearLayout llDelete,
      @NonNull LinearLayout llDisplayView, @NonNull LinearLayout llInvalid,
      @NonNull LinearLayout llInvalidContainer, @NonNull FrameLayout llRgContainer,
      @NonNull RelativeLayout rlMainVideo, @NonNull RelativeLayout rlOption,
      @NonNull RelativeLayout rlSubOption, @NonNull RelativeLayout rlTopHead,
      @NonNull JYVideoRelativeLayout rlVideo, @NonNull RecyclerView rvList,
      @NonNull TextView tvCompleted, @NonNull TextView tvCurrentTime, @NonNull TextView tvEmpty,
      @NonNull TextView tvInvalid, @NonNull TextView tvMultiSelect, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.btnOutput = btnOutput;
    this.ivClose = ivClose;
    this.ivRecallNext = ivRecallNext;
    this.ivRecallPre = ivRecallPre;
    this.ivVideoPlay = ivVideoPlay;
    this.liveWindow = liveWindow;
    this.llDelete = llDelete;
    this.llDisplayView = llDisplayView;
    this.llInvalid = llInvalid;
    this.llInvalidContainer = llInvalidContainer;
    this.llRgContainer = llRgContainer;
    this.rlMainVideo = rlMainVideo;
    this.rlOption = rlOption;
    this.rlSubOption = rlSubOption;
    this.rlTopHead = rlTopHead;
    this.rlVideo = rlVideo;
    this.rvList = rvList;
    this.tvCompleted = tvCompleted;
    this.tvCurrentTime = tvCurrentTime;
    this.tvEmpty = tvEmpty;
    this.tvInvalid = tvInvalid;
    this.tvMultiSelect = tvMultiSelect;
    this.tvTotalTime = tvTotalTime;
  }

  /**
   * Returns the inflated layout's root, the LinearLayout that bind was given.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment, which leaves the root without
   * parent-derived layout params.
   */
  @NonNull
  public static ActivityQuickShearLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches on its own, because attachToRoot is passed as false. That keeps the
   * returned view as the layout root, while a supplied parent still shapes its layout params. When
   * attachToParent is true, addView is called on parent, so parent must not be null in that case.
   */
  @NonNull
  public static ActivityQuickShearLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_quick_shear_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves ids from btn_output through tv_total_time in the order written. For example, if
   * ll_delete is absent, the six lookups before it succeed, id becomes R.id.ll_delete, and the
   * break skips every later lookup and the constructor. The exception then names ll_delete.
   * rootView must be a LinearLayout for the final cast.
   */
  @NonNull
  public static ActivityQuickShearLayoutBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. After a break it still holds the id that failed,
    // which the error path reports.
    int id;
    missingId: {
      id = R.id.btn_output;
      // The generic lookup takes its type from this variable. If the view under this id is some
      // other class, a ClassCastException is raised here.
      TextView btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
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

      id = R.id.ll_delete;
      LinearLayout llDelete = ViewBindings.findChildViewById(rootView, id);
      if (llDelete == null) {
        break missingId;
      }

      id = R.id.ll_display_view;
      LinearLayout llDisplayView = ViewBindings.findChildViewById(rootView, id);
      if (llDisplayView == null) {
        break missingId;
      }

      id = R.id.ll_invalid;
      LinearLayout llInvalid = ViewBindings.findChildViewById(rootView, id);
      if (llInvalid == null) {
        break missingId;
      }

      id = R.id.ll_invalidContainer;
      LinearLayout llInvalidContainer = ViewBindings.findChildViewById(rootView, id);
      if (llInvalidContainer == null) {
        break missingId;
      }

      id = R.id.ll_rg_container;
      FrameLayout llRgContainer = ViewBindings.findChildViewById(rootView, id);
      if (llRgContainer == null) {
        break missingId;
      }

      id = R.id.rl_main_video;
      RelativeLayout rlMainVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlMainVideo == null) {
        break missingId;
      }

      id = R.id.rl_option;
      RelativeLayout rlOption = ViewBindings.findChildViewById(rootView, id);
      if (rlOption == null) {
        break missingId;
      }

      id = R.id.rl_subOption;
      RelativeLayout rlSubOption = ViewBindings.findChildViewById(rootView, id);
      if (rlSubOption == null) {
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

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_completed;
      TextView tvCompleted = ViewBindings.findChildViewById(rootView, id);
      if (tvCompleted == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_invalid;
      TextView tvInvalid = ViewBindings.findChildViewById(rootView, id);
      if (tvInvalid == null) {
        break missingId;
      }

      id = R.id.tv_multiSelect;
      TextView tvMultiSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvMultiSelect == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Only reachable once every lookup above returned non-null, so the binding is complete.
      return new ActivityQuickShearLayoutBinding((LinearLayout) rootView, btnOutput, ivClose,
          ivRecallNext, ivRecallPre, ivVideoPlay, liveWindow, llDelete, llDisplayView, llInvalid,
          llInvalidContainer, llRgContainer, rlMainVideo, rlOption, rlSubOption, rlTopHead, rlVideo,
          rvList, tvCompleted, tvCurrentTime, tvEmpty, tvInvalid, tvMultiSelect, tvTotalTime);
    }
    // Maps the failed id to its full resource name, package:id/entry, so the error shows a
    // readable id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Rejects the layout outright; no binding object is returned when any required view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
