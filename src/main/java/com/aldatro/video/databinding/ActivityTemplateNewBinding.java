/*
 * Binds the activity_template_new layout: a RelativeLayout root and 35 required child views. Among
 * them are custom editor views (DragLayout, TransformView, EditorBottomRelayoutLayout,
 * NewResolutionView), a VideoPreviewView, a loading indicator, four RecyclerViews and plain text,
 * image and layout views. Both inflate overloads produce the root view and hand it to bind, which
 * looks up each id in field order and stops at the first one absent. A binding object therefore
 * exists only when every view was found, and its final fields keep pointing at the same views for
 * its whole life.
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
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.NewResolutionView;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.widget.EditorBottomRelayoutLayout;
import com.pribelio.sdk.preview.VideoPreviewView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Holds no state besides view references; callers reach the views through the public fields and
 * the root through getRoot.
 */
public final class ActivityTemplateNewBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to RelativeLayout; any other root class makes bind throw
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * As with every typed field here, bind assigns its lookup result to this type, so a view with
   * the right id but an unrelated class fails with ClassCastException instead of giving null.
   */
  @NonNull
  public final AVLoadingIndicatorView avLoading;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final DragLayout dragLayout;

  @NonNull
  public final ImageView ivAdClose;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivResolution;

  @NonNull
  public final ImageView ivVideoPlay;

  @NonNull
  public final ImageView ivVipLogo;

  /**
   * Must be a VideoPreviewView or a subclass under the liveWindow id; it is the only field of that
   * SDK type here.
   */
  @NonNull
  public final VideoPreviewView liveWindow;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llEditContainer;

  @NonNull
  public final LinearLayout llResolution;

  @NonNull
  public final LinearLayout llVipOut;

  @NonNull
  public final RelativeLayout mPreviewView;

  @NonNull
  public final RecyclerView rlBottomAction;

  @NonNull
  public final RecyclerView rlBottomActionSame;

  /**
   * Bound to rl_drag_parent and typed TransformView; the layout must place that class there.
   */
  @NonNull
  public final TransformView rlDragParent;

  /**
   * Bound to rl_edit_parent and typed EditorBottomRelayoutLayout, the project's own widget class.
   */
  @NonNull
  public final EditorBottomRelayoutLayout rlEditParent;

  @NonNull
  public final RelativeLayout rlFuncPics;

  @NonNull
  public final RelativeLayout rlFuncText;

  @NonNull
  public final RelativeLayout rlFuncVideo;

  @NonNull
  public final RelativeLayout rlMainVideo;

  @NonNull
  public final RelativeLayout rlVideo;

  @NonNull
  public final RecyclerView rvImgs;

  @NonNull
  public final RecyclerView rvTexts;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvCurrentTotal;

  @NonNull
  public final TextView tvResolution;

  @NonNull
  public final TextView tvSelectedAll;

  @NonNull
  public final TextView tvSplit;

  @NonNull
  public final TextView tvTotal;

  /**
   * Bound to v_resolution and typed NewResolutionView. It is separate from tvResolution,
   * ivResolution and llResolution, which are plain widgets.
   */
  @NonNull
  public final NewResolutionView vResolution;

  /**
   * Plain View, so any class under view_center_position satisfies the lookup; only its absence
   * makes bind fail.
   */
  @NonNull
  public final View viewCenterPosition;

  /**
   * Private constructor taking the root plus 35 views in field order; bind is its only caller.
   * Many parameters share a type, so swapping two TextViews or RelativeLayouts still compiles but
   * binds the wrong views to the fields.
   */
  private ActivityTemplateNewBinding(@NonNull RelativeLayout rootView,
      @NonNull AVLoadingIndicatorView avLoading, @NonNull FrameLayout bannerContainer,
      @NonNull TextView btnOutput, @NonNull DragLayout dragLayout, @NonNull ImageView ivAdClose,
      @NonNull ImageView ivAdd, @NonNull ImageView ivClose, @NonNull ImageView ivResolution,
      @NonNull ImageView ivVideoPlay, @NonNull ImageView ivVipLogo,
      @NonNull VideoPreviewView liveWindow, @NonNull LinearLayout llBottom,
      @NonNull LinearLayout llEditContainer, @NonNull LinearLayout llResolution,
      @NonNull LinearLayout llVipOut, @NonNull RelativeLayout mPreviewView,
      @NonNull RecyclerView rlBottomAction, @NonNull RecyclerView rlBottomActionSame,
      @NonNull TransformView rlDragParent, @NonNull EditorBottomRelayoutLayout rlEditParent,
      @NonNull RelativeLayout rlFuncPics, @NonNull RelativeLayout rlFuncText,
      @NonNull RelativeLayout rlFuncVideo, @NonNull RelativeLayout rlMainVideo,
      @NonNull RelativeLayout rlVideo, @NonNull RecyclerView rvImgs,
      @NonNull RecyclerView rvTexts, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvCurrentTotal, @NonNull TextView tvResolution,
      @NonNull TextView tvSelectedAll, @NonNull TextView tvSplit, @NonNull TextView tvTotal,
      @NonNull NewResolutionView vResolution, @NonNull View viewCenterPosition) {
    this.rootView = rootView;
    this.avLoading = avLoading;
    this.bannerContainer = bannerContainer;
    this.btnOutput = btnOutput;
    this.dragLayout = dragLayout;
    this.ivAdClose = ivAdClose;
    this.ivAdd = ivAdd;
    this.ivClose = ivClose;
    this.ivResolution = ivResolution;
    this.ivVideoPlay = ivVideoPlay;
    this.ivVipLogo = ivVipLogo;
    this.liveWindow = liveWindow;
    this.llBottom = llBottom;
    this.llEditContainer = llEditContainer;
    this.llResolution = llResolution;
    this.llVipOut = llVipOut;
    this.mPreviewView = mPreviewView;
    this.rlBottomAction = rlBottomAction;
    this.rlBottomActionSame = rlBottomActionSame;
    this.rlDragParent = rlDragParent;
    this.rlEditParent = rlEditParent;
    this.rlFuncPics = rlFuncPics;
    this.rlFuncText = rlFuncText;
    this.rlFuncVideo = rlFuncVideo;
    this.rlMainVideo = rlMainVideo;
    this.rlVideo = rlVideo;
    this.rvImgs = rvImgs;
    this.rvTexts = rvTexts;
    this.tvCurrentTime = tvCurrentTime;
    this.tvCurrentTotal = tvCurrentTotal;
    this.tvResolution = tvResolution;
    this.tvSelectedAll = tvSelectedAll;
    this.tvSplit = tvSplit;
    this.tvTotal = tvTotal;
    this.vResolution = vResolution;
    this.viewCenterPosition = viewCenterPosition;
  }

  /**
   * Returns the RelativeLayout given to bind: the layout's top view, the one to set as content or
   * add to a parent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and attachToParent false; the root is left
   * unattached for the caller to place.
   */
  @NonNull
  public static ActivityTemplateNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so root is the inflated layout itself; parent, when
    // non-null, only supplies layout params for it.
    View root = inflater.inflate(R.layout.activity_template_new, parent, false);
    // Manual attachment after inflation; parent must be non-null in this case, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a missing view throws while the root already sits among
    // parent's children.
    return bind(root);
  }

  /**
   * Validates and wraps an already inflated view, so it also works on a view inflated elsewhere.
   * The checks run in field order, with one lookup per id, 35 in all on success.
   */
  @NonNull
  public static ActivityTemplateNewBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so whenever the block is left by break it holds exactly the id
    // that came back null.
    int id;
    // Labeled block used for early exit: break skips the constructor call and falls through to the
    // error path below, while the success path returns from inside the block.
    missingId: {
      // First check; a layout missing av_loading fails here before any other id is searched.
      id = R.id.av_loading;
      AVLoadingIndicatorView avLoading = ViewBindings.findChildViewById(rootView, id);
      if (avLoading == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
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

      id = R.id.iv_resolution;
      ImageView ivResolution = ViewBindings.findChildViewById(rootView, id);
      if (ivResolution == null) {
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

      // Looked up by the camel-case id liveWindow; the id spelling must match the layout exactly,
      // as with mPreviewView and dragLayout.
      id = R.id.liveWindow;
      VideoPreviewView liveWindow = ViewBindings.findChildViewById(rootView, id);
      if (liveWindow == null) {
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

      id = R.id.ll_resolution;
      LinearLayout llResolution = ViewBindings.findChildViewById(rootView, id);
      if (llResolution == null) {
        break missingId;
      }

      id = R.id.ll_vip_out;
      LinearLayout llVipOut = ViewBindings.findChildViewById(rootView, id);
      if (llVipOut == null) {
        break missingId;
      }

      id = R.id.mPreviewView;
      RelativeLayout mPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (mPreviewView == null) {
        break missingId;
      }

      // rl_bottom_action and rl_bottom_action_same are distinct ids, both bound as RecyclerViews,
      // and each is checked on its own.
      id = R.id.rl_bottom_action;
      RecyclerView rlBottomAction = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomAction == null) {
        break missingId;
      }

      id = R.id.rl_bottom_action_same;
      RecyclerView rlBottomActionSame = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomActionSame == null) {
        break missingId;
      }

      id = R.id.rl_drag_parent;
      TransformView rlDragParent = ViewBindings.findChildViewById(rootView, id);
      if (rlDragParent == null) {
        break missingId;
      }

      id = R.id.rl_edit_parent;
      EditorBottomRelayoutLayout rlEditParent = ViewBindings.findChildViewById(rootView, id);
      if (rlEditParent == null) {
        break missingId;
      }

      id = R.id.rl_func_pics;
      RelativeLayout rlFuncPics = ViewBindings.findChildViewById(rootView, id);
      if (rlFuncPics == null) {
        break missingId;
      }

      id = R.id.rl_func_text;
      RelativeLayout rlFuncText = ViewBindings.findChildViewById(rootView, id);
      if (rlFuncText == null) {
        break missingId;
      }

      id = R.id.rl_func_video;
      RelativeLayout rlFuncVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlFuncVideo == null) {
        break missingId;
      }

      id = R.id.rl_main_video;
      RelativeLayout rlMainVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlMainVideo == null) {
        break missingId;
      }

      id = R.id.rl_video;
      RelativeLayout rlVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlVideo == null) {
        break missingId;
      }

      id = R.id.rv_imgs;
      RecyclerView rvImgs = ViewBindings.findChildViewById(rootView, id);
      if (rvImgs == null) {
        break missingId;
      }

      id = R.id.rv_texts;
      RecyclerView rvTexts = ViewBindings.findChildViewById(rootView, id);
      if (rvTexts == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_current_total;
      TextView tvCurrentTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTotal == null) {
        break missingId;
      }

      id = R.id.tv_resolution;
      TextView tvResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvResolution == null) {
        break missingId;
      }

      id = R.id.tv_selected_all;
      TextView tvSelectedAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedAll == null) {
        break missingId;
      }

      // Example of the stop-at-first rule: if tv_split and tv_total were both missing, the break
      // fires here with id set to tv_split. tv_total is never searched, so only one missing id is
      // reported per call.
      id = R.id.tv_split;
      TextView tvSplit = ViewBindings.findChildViewById(rootView, id);
      if (tvSplit == null) {
        break missingId;
      }

      id = R.id.tv_total;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.v_resolution;
      NewResolutionView vResolution = ViewBindings.findChildViewById(rootView, id);
      if (vResolution == null) {
        break missingId;
      }

      // Last of the 35 lookups; passing it means every field can be set.
      id = R.id.view_center_position;
      View viewCenterPosition = ViewBindings.findChildViewById(rootView, id);
      if (viewCenterPosition == null) {
        break missingId;
      }

      // Arguments mirror the constructor's parameter order; the root cast happens only here, after
      // all children were found.
      return new ActivityTemplateNewBinding((RelativeLayout) rootView, avLoading, bannerContainer,
          btnOutput, dragLayout, ivAdClose, ivAdd, ivClose, ivResolution, ivVideoPlay, ivVipLogo,
          liveWindow, llBottom, llEditContainer, llResolution, llVipOut, mPreviewView,
          rlBottomAction, rlBottomActionSame, rlDragParent, rlEditParent, rlFuncPics, rlFuncText,
          rlFuncVideo, rlMainVideo, rlVideo, rvImgs, rvTexts, tvCurrentTime, tvCurrentTotal,
          tvResolution, tvSelectedAll, tvSplit, tvTotal, vResolution, viewCenterPosition);
    }
    // Turns the numeric id into its resource name for a readable message, e.g.
    // com.aldatro.video:id/tv_total.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown unchecked, so neither inflate nor bind declares an exception; the message is the
    // fixed prefix joined directly to the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
