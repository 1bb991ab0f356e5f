/*
 * Holds typed references to the activity_text_video_edit layout's LinearLayout root and its twenty
 * children. Several of these are app view classes: DragLayout, TransformView,
 * JYVideoRelativeLayout and a view class nested in TextVideoEditActivity. Both inflate overloads
 * build the tree from that layout and pass it to bind, which finds each child by id in a fixed
 * order and alone calls the private constructor. The first missing child ends the process with an
 * exception naming its id, and every field is final once set.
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
import com.aldatro.video.ui.TextVideo.TextVideoEditActivity;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.pribelio.sdk.preview.VideoPreviewView;

public final class ActivityTextVideoEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnFollow;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final DragLayout dragLayout;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivVideoPlay;

  @NonNull
  public final ImageView ivVipLogo;

  @NonNull
  public final VideoPreviewView liveWindow;

  @NonNull
  public final FrameLayout llBottomAction;

  @NonNull
  public final LinearLayout llDisplayView;

  /**
   * Typed as RelativeLayout, so bind needs the view with id ll_parent_view to be a RelativeLayout
   * or a subclass of it.
   */
  @NonNull
  public final RelativeLayout llParentView;

  @NonNull
  public final LinearLayout llVipOut;

  /**
   * Its type is a class nested inside TextVideoEditActivity, so this binding depends on that
   * activity class. The view with id menuView must be an instance of that nested class or of a
   * subclass.
   */
  @NonNull
  public final TextVideoEditActivity.TextVideoMenuView menuView;

  /**
   * Bound from R.id.rl_drag_parent, and bind requires that view to be a TransformView.
   */
  @NonNull
  public final TransformView rlDragParent;

  @NonNull
  public final RelativeLayout rlMainVideo;

  @NonNull
  public final RelativeLayout rlTopHead;

  /**
   * The view with id rl_video must be a JYVideoRelativeLayout or a subclass of it, or bind throws
   * ClassCastException.
   */
  @NonNull
  public final JYVideoRelativeLayout rlVideo;

  @NonNull
  public final RecyclerView rvTextList;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvLine;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Private, so instances come only from bind, after it has confirmed that all twenty views are
   * non-null.
   */
  private ActivityTextVideoEditBinding(@NonNull LinearLayout rootView, @NonNull TextView btnFollow,
      @NonNull TextView btnOutput, @NonNull DragLayout dragLayout, @NonNull ImageView ivClose,
      @NonNull ImageView ivVideoPlay, @NonNull ImageView ivVipLogo,
      @NonNull VideoPreviewView liveWindow, @NonNull FrameLayout llBottomAction,
      @NonNull LinearLayout llDisplayView, @NonNull RelativeLayout llParentView,
      @NonNull LinearLayout llVipOut, @NonNull TextVideoEditActivity.TextVideoMenuView menuView,
      @NonNull TransformView rlDragParent, @NonNull RelativeLayout rlMainVideo,
      @NonNull RelativeLayout rlTopHead, @NonNull JYVideoRelativeLayout rlVideo,
      @NonNull RecyclerView rvTextList, @NonNull TextView tvCurrentTime, @NonNull TextView tvLine,
      @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.btnFollow = btnFollow;
    this.btnOutput = btnOutput;
    this.dragLayout = dragLayout;
    this.ivClose = ivClose;
    this.ivVideoPlay = ivVideoPlay;
    this.ivVipLogo = ivVipLogo;
    this.liveWindow = liveWindow;
    this.llBottomAction = llBottomAction;
    this.llDisplayView = llDisplayView;
    this.llParentView = llParentView;
    this.llVipOut = llVipOut;
    this.menuView = menuView;
    this.rlDragParent = rlDragParent;
    this.rlMainVideo = rlMainVideo;
    this.rlTopHead = rlTopHead;
    this.rlVideo = rlVideo;
    this.rvTextList = rvTextList;
    this.tvCurrentTime = tvCurrentTime;
    this.tvLine = tvLine;
    this.tvTotalTime = tvTotalTime;
  }

  /**
   * Returns the same root view object bind received, narrowed to LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent with attachment off, so the returned root is detached and has no
   * parent-derived layout params.
   */
  @NonNull
  public static ActivityTextVideoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachment off so the layout root, not the parent, is returned. It then calls
   * addView only when attachToParent is true, which throws NullPointerException for a null parent.
   */
  @NonNull
  public static ActivityTextVideoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_text_video_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order fixes which id is reported when several are absent. For example, with
   * dragLayout and menuView both missing, the message names dragLayout because it is checked
   * earlier.
   */
  @NonNull
  public static ActivityTextVideoEditBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    // id is reassigned just before each search, so a break out of this block leaves it holding the
    // id that was not found.
    missingId: {
      id = R.id.btn_follow;
      TextView btnFollow = ViewBindings.findChildViewById(rootView, id);
      if (btnFollow == null) {
        break missingId;
      }

      id = R.id.btn_output;
      TextView btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.dragLayout;
      DragLayout dragLayout = ViewBindings.findChildViewById(rootView, id);
      if (dragLayout == null) {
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

      id = R.id.iv_vip_logo;
      ImageView ivVipLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivVipLogo == null) {
        break missingId;
      }

      id = R.id.liveWindow;
      VideoPreviewView liveWindow = ViewBindings.findChildViewById(rootView, id);
      if (liveWindow == null) {
        break missingId;
      }

      id = R.id.ll_bottom_action;
      FrameLayout llBottomAction = ViewBindings.findChildViewById(rootView, id);
      if (llBottomAction == null) {
        break missingId;
      }

      id = R.id.ll_display_view;
      LinearLayout llDisplayView = ViewBindings.findChildViewById(rootView, id);
      if (llDisplayView == null) {
        break missingId;
      }

      id = R.id.ll_parent_view;
      RelativeLayout llParentView = ViewBindings.findChildViewById(rootView, id);
      if (llParentView == null) {
        break missingId;
      }

      id = R.id.ll_vip_out;
      LinearLayout llVipOut = ViewBindings.findChildViewById(rootView, id);
      if (llVipOut == null) {
        break missingId;
      }

      // findChildViewById infers its return type from the variable it is assigned to. A view found
      // under this id that is not the nested menu class therefore throws ClassCastException here
      // rather than returning null.
      id = R.id.menuView;
      TextVideoEditActivity.TextVideoMenuView menuView = ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
        break missingId;
      }

      id = R.id.rl_drag_parent;
      TransformView rlDragParent = ViewBindings.findChildViewById(rootView, id);
      if (rlDragParent == null) {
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

      id = R.id.rv_textList;
      RecyclerView rvTextList = ViewBindings.findChildViewById(rootView, id);
      if (rvTextList == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_line;
      TextView tvLine = ViewBindings.findChildViewById(rootView, id);
      if (tvLine == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Runs only once all twenty lookups have returned views. The cast throws ClassCastException
      // if the bound root is not a LinearLayout.
      return new ActivityTextVideoEditBinding((LinearLayout) rootView, btnFollow, btnOutput,
          dragLayout, ivClose, ivVideoPlay, ivVipLogo, liveWindow, llBottomAction, llDisplayView,
          llParentView, llVipOut, menuView, rlDragParent, rlMainVideo, rlTopHead, rlVideo,
          rvTextList, tvCurrentTime, tvLine, tvTotalTime);
    }
    // getResourceName yields the package:id/entry form, for example "<package>:id/menuView", and
    // it throws Resources.NotFoundException for an id with no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
