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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.menu.MenuView;
import com.aldatro.video.ui.edit.timeline.TouchScaleView;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.NewResolutionView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.edit.view.VipTipView;
import com.aldatro.video.widget.EditorBottomRelayoutLayout;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.aldatro.video.widget.RoundAngleImageView;
import com.aldatro.video.widget.dragview.CropView;

/**
 * Holds direct references to the views of activity_new_editor, looked up once in bind. After
 * construction every field is final and non-null.
 */
public final class ActivityNewEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final TextView btnTestShader;

  @NonNull
  public final TextView clearTestShader;

  @NonNull
  public final CropView cropView;

  @NonNull
  public final DragLayout dragLayout;

  @NonNull
  public final FrameLayout flPreviewDoodle;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RoundAngleImageView ivDoodlePreview;

  @NonNull
  public final ImageView ivKeyFrame;

  @NonNull
  public final ImageView ivPickCircle;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ImageView ivRecallNext;

  @NonNull
  public final ImageView ivRecallNextDoodle;

  @NonNull
  public final ImageView ivRecallPre;

  @NonNull
  public final ImageView ivRecallPreDoodle;

  @NonNull
  public final ImageView ivResolution;

  @NonNull
  public final ImageView ivScale;

  @NonNull
  public final ImageView ivVideoBack;

  @NonNull
  public final ImageView ivVideoPlay;

  /**
   * This is a nested binding for the included layout_item_above view, not the view itself. Its
   * views are reached through this object, and the included view through its getRoot().
   */
  @NonNull
  public final EditToolItemLayoutAboveBinding layoutItemAbove;

  @NonNull
  public final FrameLayout llBottomAction;

  @NonNull
  public final LinearLayout llEditContainer;

  @NonNull
  public final LinearLayout llResolution;

  @NonNull
  public final LinearLayout llScale;

  @NonNull
  public final LinearLayout llScaleAll;

  @NonNull
  public final LinearLayout llTestShader;

  @NonNull
  public final RelativeLayout previewView;

  @NonNull
  public final TimelineEditorLayout timeLineEditorLayout;

  @NonNull
  public final MenuView menuView;

  @NonNull
  public final TransformView rlDragParent;

  @NonNull
  public final EditorBottomRelayoutLayout rlEditParent;

  @NonNull
  public final EditorBottomRelayoutLayout rlEditParent2;

  @NonNull
  public final RelativeLayout rlMainVideo;

  @NonNull
  public final FrameLayout rlPickColor;

  @NonNull
  public final RelativeLayout rlTopHead;

  @NonNull
  public final JYVideoRelativeLayout rlVideo;

  @NonNull
  public final TouchScaleView touchScaleView;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvCurrentTotal;

  @NonNull
  public final TextView tvResolution;

  @NonNull
  public final TextView tvSplit;

  @NonNull
  public final NewResolutionView vResolution;

  @NonNull
  public final View viewCenterPosition;

  @NonNull
  public final VipTipView vipTipsView;

  private ActivityNewEditorBinding(@NonNull LinearLayout rootView, @NonNull TextView btnOutput,
      @NonNull TextView btnTestShader, @NonNull TextView clearTestShader,
      @NonNull CropView cropView, @NonNull DragLayout dragLayout,
      @NonNull FrameLayout flPreviewDoodle, @NonNull ImageView ivAdd, @NonNull ImageView ivClose,
      @NonNull RoundAngleImageView ivDoodlePreview, @NonNull ImageView ivKeyFrame,
      @NonNull ImageView ivPickCircle, @NonNull ImageView ivPreview, @NonNull ImageView ivRecallNext,
      @NonNull ImageView ivRecallNextDoodle, @NonNull ImageView ivRecallPre,
      @NonNull ImageView ivRecallPreDoodle, @NonNull ImageView ivResolution,
      @NonNull ImageView ivScale, @NonNull ImageView ivVideoBack, @NonNull ImageView ivVideoPlay,
      @NonNull EditToolItemLayoutAboveBinding layoutItemAbove,
      @NonNull FrameLayout llBottomAction, @NonNull LinearLayout llEditContainer,
      @NonNull LinearLayout llResolution, @NonNull LinearLayout llScale,
      @NonNull LinearLayout llScaleAll, @NonNull LinearLayout llTestShader,
      @NonNull RelativeLayout previewView, @NonNull TimelineEditorLayout timeLineEditorLayout,
      @NonNull MenuView menuView, @NonNull TransformView rlDragParent,
      @NonNull EditorBottomRelayoutLayout rlEditParent,
      @NonNull EditorBottomRelayoutLayout rlEditParent2, @NonNull RelativeLayout rlMainVideo,
      @NonNull FrameLayout rlPickColor, @NonNull RelativeLayout rlTopHead,
      @NonNull JYVideoRelativeLayout rlVideo, @NonNull TouchScaleView touchScaleView,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvCurrentTotal,
      @NonNull TextView tvResolution, @NonNull TextView tvSplit,
      @NonNull NewResolutionView vResolution, @NonNull View viewCenterPosition,
      @NonNull VipTipView vipTipsView) {
    // Private, so only bind constructs instances, after checking every reference for null.
    this.rootView = rootView;
    this.btnOutput = btnOutput;
    this.btnTestShader = btnTestShader;
    this.clearTestShader = clearTestShader;
    this.cropView = cropView;
    this.dragLayout = dragLayout;
    this.flPreviewDoodle = flPreviewDoodle;
    this.ivAdd = ivAdd;
    this.ivClose = ivClose;
    this.ivDoodlePreview = ivDoodlePreview;
    this.ivKeyFrame = ivKeyFrame;
    this.ivPickCircle = ivPickCircle;
    this.ivPreview = ivPreview;
    this.ivRecallNext = ivRecallNext;
    this.ivRecallNextDoodle = ivRecallNextDoodle;
    this.ivRecallPre = ivRecallPre;
    this.ivRecallPreDoodle = ivRecallPreDoodle;
    this.ivResolution = ivResolution;
    this.ivScale = ivScale;
    this.ivVideoBack = ivVideoBack;
    this.ivVideoPlay = ivVideoPlay;
    this.layoutItemAbove = layoutItemAbove;
    this.llBottomAction = llBottomAction;
    this.llEditContainer = llEditContainer;
    this.llResolution = llResolution;
    this.llScale = llScale;
    this.llScaleAll = llScaleAll;
    this.llTestShader = llTestShader;
    this.previewView = previewView;
    this.timeLineEditorLayout = timeLineEditorLayout;
    this.menuView = menuView;
    this.rlDragParent = rlDragParent;
    this.rlEditParent = rlEditParent;
    this.rlEditParent2 = rlEditParent2;
    this.rlMainVideo = rlMainVideo;
    this.rlPickColor = rlPickColor;
    this.rlTopHead = rlTopHead;
    this.rlVideo = rlVideo;
    this.touchScaleView = touchScaleView;
    this.tvCurrentTime = tvCurrentTime;
    this.tvCurrentTotal = tvCurrentTotal;
    this.tvResolution = tvResolution;
    this.tvSplit = tvSplit;
    this.vResolution = vResolution;
    this.viewCenterPosition = viewCenterPosition;
    this.vipTipsView = vipTipsView;
  }

  /**
   * Returns the same LinearLayout that was passed to bind; after inflate, that is the inflated
   * root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not applied as layout params.
   */
  @NonNull
  public static ActivityNewEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so parent only supplies layout params for the root. The returned
    // view is the inflated root rather than parent, and it is added once below.
    View root = inflater.inflate(R.layout.activity_new_editor, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated activity_new_editor tree. Lookups search the descendants of
   * rootView, never rootView itself.
   */
  @NonNull
  public static ActivityNewEditorBinding bind(@NonNull View rootView) {
    // Every lookup records its id so a missing view can be reported by name.
    int id;
    // Any break leaves this block with id set to the first view found missing, skips construction
    // and falls through to the throw below. Ids after that one are not checked.
    missingId: {
      id = R.id.btn_output;
      TextView btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.btn_test_shader;
      TextView btnTestShader = ViewBindings.findChildViewById(rootView, id);
      if (btnTestShader == null) {
        break missingId;
      }

      id = R.id.clear_test_shader;
      TextView clearTestShader = ViewBindings.findChildViewById(rootView, id);
      if (clearTestShader == null) {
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

      id = R.id.fl_preview_doodle;
      FrameLayout flPreviewDoodle = ViewBindings.findChildViewById(rootView, id);
      if (flPreviewDoodle == null) {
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

      id = R.id.iv_doodle_preview;
      RoundAngleImageView ivDoodlePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivDoodlePreview == null) {
        break missingId;
      }

      id = R.id.iv_key_frame;
      ImageView ivKeyFrame = ViewBindings.findChildViewById(rootView, id);
      if (ivKeyFrame == null) {
        break missingId;
      }

      id = R.id.iv_pick_circle;
      ImageView ivPickCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivPickCircle == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.iv_recallNext;
      ImageView ivRecallNext = ViewBindings.findChildViewById(rootView, id);
      if (ivRecallNext == null) {
        break missingId;
      }

      id = R.id.iv_recallNext_doodle;
      ImageView ivRecallNextDoodle = ViewBindings.findChildViewById(rootView, id);
      if (ivRecallNextDoodle == null) {
        break missingId;
      }

      id = R.id.iv_recallPre;
      ImageView ivRecallPre = ViewBindings.findChildViewById(rootView, id);
      if (ivRecallPre == null) {
        break missingId;
      }

      id = R.id.iv_recallPre_doodle;
      ImageView ivRecallPreDoodle = ViewBindings.findChildViewById(rootView, id);
      if (ivRecallPreDoodle == null) {
        break missingId;
      }

      id = R.id.iv_resolution;
      ImageView ivResolution = ViewBindings.findChildViewById(rootView, id);
      if (ivResolution == null) {
        break missingId;
      }

      id = R.id.iv_scale;
      ImageView ivScale = ViewBindings.findChildViewById(rootView, id);
      if (ivScale == null) {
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

      id = R.id.layout_item_above;
      View layoutItemAbove = ViewBindings.findChildViewById(rootView, id);
      if (layoutItemAbove == null) {
        break missingId;
      }
      // The included layout gets its own binding here. A view missing inside it throws from
      // EditToolItemLayoutAboveBinding.bind with that binding's message, before any id after
      // layout_item_above is checked.
      EditToolItemLayoutAboveBinding binding_layoutItemAbove = EditToolItemLayoutAboveBinding.bind(layoutItemAbove);

      id = R.id.ll_bottom_action;
      FrameLayout llBottomAction = ViewBindings.findChildViewById(rootView, id);
      if (llBottomAction == null) {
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

      id = R.id.ll_scale;
      LinearLayout llScale = ViewBindings.findChildViewById(rootView, id);
      if (llScale == null) {
        break missingId;
      }

      id = R.id.ll_scale_all;
      LinearLayout llScaleAll = ViewBindings.findChildViewById(rootView, id);
      if (llScaleAll == null) {
        break missingId;
      }

      id = R.id.ll_test_shader;
      LinearLayout llTestShader = ViewBindings.findChildViewById(rootView, id);
      if (llTestShader == null) {
        break missingId;
      }

      id = R.id.mPreviewView;
      RelativeLayout previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.mTimeLineEditorLayout;
      TimelineEditorLayout timeLineEditorLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLineEditorLayout == null) {
        break missingId;
      }

      id = R.id.menuView;
      MenuView menuView = ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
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

      id = R.id.rl_edit_parent2;
      EditorBottomRelayoutLayout rlEditParent2 = ViewBindings.findChildViewById(rootView, id);
      if (rlEditParent2 == null) {
        break missingId;
      }

      id = R.id.rl_main_video;
      RelativeLayout rlMainVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlMainVideo == null) {
        break missingId;
      }

      id = R.id.rl_pick_color;
      FrameLayout rlPickColor = ViewBindings.findChildViewById(rootView, id);
      if (rlPickColor == null) {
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

      id = R.id.touchScaleView;
      TouchScaleView touchScaleView = ViewBindings.findChildViewById(rootView, id);
      if (touchScaleView == null) {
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

      id = R.id.tv_split;
      TextView tvSplit = ViewBindings.findChildViewById(rootView, id);
      if (tvSplit == null) {
        break missingId;
      }

      id = R.id.v_resolution;
      NewResolutionView vResolution = ViewBindings.findChildViewById(rootView, id);
      if (vResolution == null) {
        break missingId;
      }

      id = R.id.view_center_position;
      View viewCenterPosition = ViewBindings.findChildViewById(rootView, id);
      if (viewCenterPosition == null) {
        break missingId;
      }

      id = R.id.vipTipsView;
      VipTipView vipTipsView = ViewBindings.findChildViewById(rootView, id);
      if (vipTipsView == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, as the root of activity_new_editor is. Any other root
      // type fails here with ClassCastException, but only after all lookups succeed.
      return new ActivityNewEditorBinding((LinearLayout) rootView, btnOutput, btnTestShader,
          clearTestShader, cropView, dragLayout, flPreviewDoodle, ivAdd, ivClose, ivDoodlePreview,
          ivKeyFrame, ivPickCircle, ivPreview, ivRecallNext, ivRecallNextDoodle, ivRecallPre,
          ivRecallPreDoodle, ivResolution, ivScale, ivVideoBack, ivVideoPlay,
          binding_layoutItemAbove, llBottomAction, llEditContainer, llResolution, llScale,
          llScaleAll, llTestShader, previewView, timeLineEditorLayout, menuView, rlDragParent,
          rlEditParent, rlEditParent2, rlMainVideo, rlPickColor, rlTopHead, rlVideo, touchScaleView,
          tvCurrentTime, tvCurrentTotal, tvResolution, tvSplit, vResolution, viewCenterPosition,
          vipTipsView);
    }
    // getResourceName yields the package:type/entry form, so a missing btn_output reads "Missing
    // required view with ID: <package>:id/btn_output".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers never receive a partial binding: bind either returns with every field set or throws.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
