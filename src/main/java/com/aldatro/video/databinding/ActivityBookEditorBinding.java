/*
 * Binds the views of the activity_book_editor layout to typed final fields so callers can reach
 * them without repeated id lookups. Either inflate call inflates the layout, optionally attaches
 * it to a parent, and passes the root to bind, which looks up each required child by id in a fixed
 * order. bind builds the binding only when every lookup succeeds; otherwise it throws with the
 * resource name of the first id not found. Once built, the instance holds only the references it
 * was given and none of them can be reassigned.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.aldatro.video.ui.edit.menu.MenuView;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.widget.EditorBottomRelayoutLayout;
import com.aldatro.video.widget.dragview.CropView;

/**
 * Every view field is final and non-null and is set once by the private constructor, which only
 * bind calls, so a binding never exists with a required view missing.
 */
public final class ActivityBookEditorBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; bind fills it by casting the view it receives to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below holds the child view that bind found under the matching id in
   * activity_book_editor, typed as the class that lookup was assigned to.
   */
  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final Button btnOutput;

  @NonNull
  public final CropView cropView;

  @NonNull
  public final DragLayout dragLayout;

  @NonNull
  public final ImageView ivAdClose;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivRecallNext;

  @NonNull
  public final ImageView ivRecallPre;

  @NonNull
  public final ImageView ivVideoBack;

  @NonNull
  public final ImageView ivVideoPlay;

  /**
   * Unlike the other fields, this holds a nested binding for the included layout rather than a
   * view; that layout's own views are reached through it.
   */
  @NonNull
  public final TipLineLayoutBinding layoutTip;

  @NonNull
  public final LinearLayout llBackFunc;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llEditContainer;

  @NonNull
  public final RecyclerView bookPageRecyclerView;

  @NonNull
  public final RelativeLayout previewView;

  @NonNull
  public final TimelineEditorLayout timelineEditorLayout;

  @NonNull
  public final MenuView menuView;

  @NonNull
  public final RecyclerView rlBottomAction;

  @NonNull
  public final TransformView dragParent;

  @NonNull
  public final EditorBottomRelayoutLayout editParent;

  @NonNull
  public final EditorBottomRelayoutLayout editParent2;

  @NonNull
  public final RelativeLayout mainVideo;

  @NonNull
  public final RelativeLayout video;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final TextView currentTotalText;

  @NonNull
  public final TextView splitText;

  @NonNull
  public final View centerPositionView;

  /**
   * Takes the root followed by each found view in the same order bind looks them up; it only
   * copies references and checks nothing, relying on bind to pass non-null values.
   */
  private ActivityBookEditorBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull Button btnOutput, @NonNull CropView cropView,
      @NonNull DragLayout dragLayout, @NonNull ImageView ivAdClose, @NonNull ImageView ivAdd,
      @NonNull ImageView ivClose, @NonNull ImageView ivRecallNext, @NonNull ImageView ivRecallPre,
      @NonNull ImageView ivVideoBack, @NonNull ImageView ivVideoPlay,
      @NonNull TipLineLayoutBinding layoutTip, @NonNull LinearLayout llBackFunc,
      @NonNull LinearLayout llBottom, @NonNull LinearLayout llEditContainer,
      @NonNull RecyclerView bookPageRecyclerView, @NonNull RelativeLayout previewView,
      @NonNull TimelineEditorLayout timelineEditorLayout, @NonNull MenuView menuView,
      @NonNull RecyclerView rlBottomAction, @NonNull TransformView dragParent,
      @NonNull EditorBottomRelayoutLayout editParent,
      @NonNull EditorBottomRelayoutLayout editParent2, @NonNull RelativeLayout mainVideo,
      @NonNull RelativeLayout video, @NonNull TextView currentTimeText,
      @NonNull TextView currentTotalText, @NonNull TextView splitText,
      @NonNull View centerPositionView) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnOutput = btnOutput;
    this.cropView = cropView;
    this.dragLayout = dragLayout;
    this.ivAdClose = ivAdClose;
    this.ivAdd = ivAdd;
    this.ivClose = ivClose;
    this.ivRecallNext = ivRecallNext;
    this.ivRecallPre = ivRecallPre;
    this.ivVideoBack = ivVideoBack;
    this.ivVideoPlay = ivVideoPlay;
    this.layoutTip = layoutTip;
    this.llBackFunc = llBackFunc;
    this.llBottom = llBottom;
    this.llEditContainer = llEditContainer;
    this.bookPageRecyclerView = bookPageRecyclerView;
    this.previewView = previewView;
    this.timelineEditorLayout = timelineEditorLayout;
    this.menuView = menuView;
    this.rlBottomAction = rlBottomAction;
    this.dragParent = dragParent;
    this.editParent = editParent;
    this.editParent2 = editParent2;
    this.mainVideo = mainVideo;
    this.video = video;
    this.currentTimeText = currentTimeText;
    this.currentTotalText = currentTotalText;
    this.splitText = splitText;
    this.centerPositionView = centerPositionView;
  }

  /**
   * Returns the same root instance on every call, which is the view to place in the screen's
   * hierarchy when the binding was inflated without attaching.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root receives no layout parameters from a
   * parent until it is added somewhere.
   */
  @NonNull
  public static ActivityBookEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used during inflation only to resolve layout parameters, and attaching is then
   * done by hand when asked; parent must not be null when attachToParent is true, since addView is
   * called on it.
   */
  @NonNull
  public static ActivityBookEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of the parent, which is the
    // view bind reads children from and casts to LinearLayout.
    View root = inflater.inflate(R.layout.activity_book_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing required child makes this call throw, so when attachToParent is true the inflated
    // view is already in the parent by the time the failure happens.
    return bind(root);
  }

  /**
   * Looks up each required child of rootView by id, stopping at the first that is missing;
   * rootView must be a LinearLayout, because the constructor call casts it and any other type
   * throws ClassCastException.
   */
  @NonNull
  public static ActivityBookEditorBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // The labeled block lets each failed lookup jump straight to the error code below while id
    // still holds the id that failed; for example, if both btn_output and crop_view are absent,
    // the break happens at btn_output and that is the name reported.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_output;
      Button btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.crop_view;
      CropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.dragLayout;
      DragLayout dragLayout = ViewBindings.findChildViewById(rootView, id);
      if (dragLayout == null) {
        break missingId;
      }

      id = R.id.iv_ad_close;
      ImageView ivAdClose = ViewBindings.findChildViewById(rootView, id);
      if (ivAdClose == null) {
        break missingId;
      }

      id = R.id.iv_add;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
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

      id = R.id.iv_video_back;
      ImageView ivVideoBack = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoBack == null) {
        break missingId;
      }

      id = R.id.iv_video_play;
      ImageView ivVideoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlay == null) {
        break missingId;
      }

      id = R.id.layout_tip;
      // Found as a plain View because it is the root of an included layout rather than a widget of
      // one fixed class.
      View layoutTip = ViewBindings.findChildViewById(rootView, id);
      if (layoutTip == null) {
        break missingId;
      }
      // Builds the included layout's own binding right away, before the lookups that follow, so
      // its children are resolved against this view.
      TipLineLayoutBinding binding_layoutTip = TipLineLayoutBinding.bind(layoutTip);

      id = R.id.ll_back_func;
      LinearLayout llBackFunc = ViewBindings.findChildViewById(rootView, id);
      if (llBackFunc == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_edit_container;
      LinearLayout llEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (llEditContainer == null) {
        break missingId;
      }

      id = R.id.mBookPageRecyclerView;
      RecyclerView bookPageRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (bookPageRecyclerView == null) {
        break missingId;
      }

      id = R.id.mPreviewView;
      RelativeLayout previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.mTimeLineEditorLayout;
      TimelineEditorLayout timelineEditorLayout = ViewBindings.findChildViewById(rootView, id);
      if (timelineEditorLayout == null) {
        break missingId;
      }

      id = R.id.menuView;
      MenuView menuView = ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
        break missingId;
      }

      id = R.id.rl_bottom_action;
      RecyclerView rlBottomAction = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomAction == null) {
        break missingId;
      }

      id = R.id.rl_drag_parent;
      TransformView dragParent = ViewBindings.findChildViewById(rootView, id);
      if (dragParent == null) {
        break missingId;
      }

      id = R.id.rl_edit_parent;
      EditorBottomRelayoutLayout editParent = ViewBindings.findChildViewById(rootView, id);
      if (editParent == null) {
        break missingId;
      }

      id = R.id.rl_edit_parent2;
      EditorBottomRelayoutLayout editParent2 = ViewBindings.findChildViewById(rootView, id);
      if (editParent2 == null) {
        break missingId;
      }

      id = R.id.rl_main_video;
      RelativeLayout mainVideo = ViewBindings.findChildViewById(rootView, id);
      if (mainVideo == null) {
        break missingId;
      }

      id = R.id.rl_video;
      RelativeLayout video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.tv_current_total;
      TextView currentTotalText = ViewBindings.findChildViewById(rootView, id);
      if (currentTotalText == null) {
        break missingId;
      }

      id = R.id.tv_split;
      TextView splitText = ViewBindings.findChildViewById(rootView, id);
      if (splitText == null) {
        break missingId;
      }

      id = R.id.view_center_position;
      View centerPositionView = ViewBindings.findChildViewById(rootView, id);
      if (centerPositionView == null) {
        break missingId;
      }

      // Reached only when all lookups above succeeded, so every argument passed here is non-null.
      return new ActivityBookEditorBinding((LinearLayout) rootView, bannerContainer, btnOutput,
          cropView, dragLayout, ivAdClose, ivAdd, ivClose, ivRecallNext, ivRecallPre, ivVideoBack,
          ivVideoPlay, binding_layoutTip, llBackFunc, llBottom, llEditContainer, bookPageRecyclerView,
          previewView, timelineEditorLayout, menuView, rlBottomAction, dragParent, editParent,
          editParent2, mainVideo, video, currentTimeText, currentTotalText, splitText,
          centerPositionView);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view is signalled with a NullPointerException carrying that
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
