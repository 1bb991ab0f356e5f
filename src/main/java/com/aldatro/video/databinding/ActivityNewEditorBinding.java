/*
 * Builds an ActivityNewEditorBinding from the activity_new_editor layout. Either inflate creates
 * the tree and hands it to bind, or a caller passes an already inflated tree straight to bind.
 * bind looks up each required child by id in a fixed order and stops at the first one that is
 * absent. Otherwise it passes every reference, plus a nested EditToolItemLayoutAboveBinding for
 * the tools panel, to the private constructor. The shared local id holds the id of the lookup in
 * progress, which is how the failure path names the missing view. The tree's root must be a
 * LinearLayout, since bind casts it to one.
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
import com.aldatro.video.widget.dragview.CropView;

/**
 * Holds direct references to the views of activity_new_editor (the editor on the in-repo SDK),
 * looked up once in bind. After construction every field is final and non-null.
 */
public final class ActivityNewEditorBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; it is the same view that bind received, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llResolution;

  @NonNull
  public final TextView tvResolution;

  @NonNull
  public final ImageView ivResolutionArrow;

  @NonNull
  public final TextView tvExport;

  @NonNull
  public final VipTipView vipTipsView;

  @NonNull
  public final RelativeLayout rlCanvas;

  /**
   * Typed as plain View, so whatever widget carries the rl_unselect id satisfies the lookup; only
   * View methods are available without a cast.
   */
  @NonNull
  public final View rlUnselect;

  @NonNull
  public final RelativeLayout rlPreview;

  @NonNull
  public final RelativeLayout videoLayout;

  /**
   * Bound from the id rl_drag_parent, not an id matching the field name, so search the layout for
   * rl_drag_parent when changing this view.
   */
  @NonNull
  public final TransformView selectionFrame;

  /**
   * Bound from the id dragLayout; as with selectionFrame, the field name and the layout id differ.
   */
  @NonNull
  public final DragLayout dragRectView;

  @NonNull
  public final CropView cropView;

  @NonNull
  public final FrameLayout pickColorView;

  @NonNull
  public final ImageView gbDragView;

  /**
   * Typed as plain View like rlUnselect, so the layout may use any widget for lut_filter_view.
   */
  @NonNull
  public final View lutFilterView;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvApplyAll;

  @NonNull
  public final LinearLayout llRotate;

  @NonNull
  public final ImageView ivRotate;

  @NonNull
  public final ImageView ivKeyframe;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ImageView ivUndo;

  @NonNull
  public final ImageView ivRedo;

  @NonNull
  public final RelativeLayout rlPanel;

  @NonNull
  public final TouchScaleView touchScaleView;

  @NonNull
  public final TimelineEditorLayout timelineEditor;

  @NonNull
  public final ImageView ivAddMedia;

  /**
   * A nested binding rather than a View: bind finds the included tools_panel root and binds its
   * children through EditToolItemLayoutAboveBinding, so those children are reached through this
   * field.
   */
  @NonNull
  public final EditToolItemLayoutAboveBinding toolsPanel;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final MenuView funcMenu;

  @NonNull
  public final NewResolutionView resolutionView;

  /**
   * Private, so bind is the only way to build an instance; the constructor checks nothing itself
   * and relies on bind having rejected every null before calling it.
   */
  private ActivityNewEditorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBack,
      @NonNull LinearLayout llResolution,
      @NonNull TextView tvResolution,
      @NonNull ImageView ivResolutionArrow,
      @NonNull TextView tvExport,
      @NonNull VipTipView vipTipsView,
      @NonNull RelativeLayout rlCanvas,
      @NonNull View rlUnselect,
      @NonNull RelativeLayout rlPreview,
      @NonNull RelativeLayout videoLayout,
      @NonNull TransformView selectionFrame,
      @NonNull DragLayout dragRectView,
      @NonNull CropView cropView,
      @NonNull FrameLayout pickColorView,
      @NonNull ImageView gbDragView,
      @NonNull View lutFilterView,
      @NonNull ImageView ivPlay,
      @NonNull TextView tvCurrentTime,
      @NonNull TextView tvDuration,
      @NonNull TextView tvApplyAll,
      @NonNull LinearLayout llRotate,
      @NonNull ImageView ivRotate,
      @NonNull ImageView ivKeyframe,
      @NonNull ImageView ivPreview,
      @NonNull ImageView ivUndo,
      @NonNull ImageView ivRedo,
      @NonNull RelativeLayout rlPanel,
      @NonNull TouchScaleView touchScaleView,
      @NonNull TimelineEditorLayout timelineEditor,
      @NonNull ImageView ivAddMedia,
      @NonNull EditToolItemLayoutAboveBinding toolsPanel,
      @NonNull LinearLayout llBottom,
      @NonNull MenuView funcMenu,
      @NonNull NewResolutionView resolutionView) {
    // Only stores references: no listeners, text or visibility are touched, so building the
    // binding leaves the views as they were inflated.
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llResolution = llResolution;
    this.tvResolution = tvResolution;
    this.ivResolutionArrow = ivResolutionArrow;
    this.tvExport = tvExport;
    this.vipTipsView = vipTipsView;
    this.rlCanvas = rlCanvas;
    this.rlUnselect = rlUnselect;
    this.rlPreview = rlPreview;
    this.videoLayout = videoLayout;
    this.selectionFrame = selectionFrame;
    this.dragRectView = dragRectView;
    this.cropView = cropView;
    this.pickColorView = pickColorView;
    this.gbDragView = gbDragView;
    this.lutFilterView = lutFilterView;
    this.ivPlay = ivPlay;
    this.tvCurrentTime = tvCurrentTime;
    this.tvDuration = tvDuration;
    this.tvApplyAll = tvApplyAll;
    this.llRotate = llRotate;
    this.ivRotate = ivRotate;
    this.ivKeyframe = ivKeyframe;
    this.ivPreview = ivPreview;
    this.ivUndo = ivUndo;
    this.ivRedo = ivRedo;
    this.rlPanel = rlPanel;
    this.touchScaleView = touchScaleView;
    this.timelineEditor = timelineEditor;
    this.ivAddMedia = ivAddMedia;
    this.toolsPanel = toolsPanel;
    this.llBottom = llBottom;
    this.funcMenu = funcMenu;
    this.resolutionView = resolutionView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrows ViewBinding's View return type to LinearLayout, so callers can use LinearLayout
    // methods without casting.
    return rootView;
  }

  @NonNull
  public static ActivityNewEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no parent-generated LayoutParams
    // until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; a non-null parent still lets the root's layout_
    // attributes become that parent's LayoutParams, while attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_new_editor, parent, false);
    // attachToParent true requires a non-null parent; with parent null the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so when it throws for a missing view the root has already been
    // added to parent.
    return bind(root);
  }

  /** Binds an already inflated activity_new_editor tree; a missing view throws with its id. */
  @NonNull
  public static ActivityNewEditorBinding bind(@NonNull View rootView) {
    // Set before every required lookup and read only after the labeled block, so it always names
    // the lookup that failed.
    int id;
    // Every path out of this block is either the final return or a break, and a break jumps to the
    // code after the block, which turns id into the error. Lookups run in field order, so if
    // tv_export and rl_canvas were both absent the message would name tv_export, which is checked
    // first.
    missingId: {
      id = R.id.iv_back;
      // The generic result is assigned straight to the declared type, so a view found under this
      // id but of another class fails with ClassCastException rather than reaching the missingId
      // path.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_resolution;
      LinearLayout llResolution = ViewBindings.findChildViewById(rootView, id);
      if (llResolution == null) {
        break missingId;
      }

      id = R.id.tv_resolution;
      TextView tvResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvResolution == null) {
        break missingId;
      }

      id = R.id.iv_resolution_arrow;
      ImageView ivResolutionArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivResolutionArrow == null) {
        break missingId;
      }

      id = R.id.tv_export;
      TextView tvExport = ViewBindings.findChildViewById(rootView, id);
      if (tvExport == null) {
        break missingId;
      }

      id = R.id.vip_tips_view;
      VipTipView vipTipsView = ViewBindings.findChildViewById(rootView, id);
      if (vipTipsView == null) {
        break missingId;
      }

      id = R.id.rl_canvas;
      RelativeLayout rlCanvas = ViewBindings.findChildViewById(rootView, id);
      if (rlCanvas == null) {
        break missingId;
      }

      id = R.id.rl_unselect;
      View rlUnselect = ViewBindings.findChildViewById(rootView, id);
      if (rlUnselect == null) {
        break missingId;
      }

      id = R.id.rl_preview;
      RelativeLayout rlPreview = ViewBindings.findChildViewById(rootView, id);
      if (rlPreview == null) {
        break missingId;
      }

      id = R.id.video_layout;
      RelativeLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      id = R.id.rl_drag_parent;
      TransformView selectionFrame = ViewBindings.findChildViewById(rootView, id);
      if (selectionFrame == null) {
        break missingId;
      }

      id = R.id.dragLayout;
      DragLayout dragRectView = ViewBindings.findChildViewById(rootView, id);
      if (dragRectView == null) {
        break missingId;
      }

      id = R.id.crop_view;
      CropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.pick_color_view;
      FrameLayout pickColorView = ViewBindings.findChildViewById(rootView, id);
      if (pickColorView == null) {
        break missingId;
      }

      id = R.id.gb_drag_view;
      ImageView gbDragView = ViewBindings.findChildViewById(rootView, id);
      if (gbDragView == null) {
        break missingId;
      }

      id = R.id.lut_filter_view;
      View lutFilterView = ViewBindings.findChildViewById(rootView, id);
      if (lutFilterView == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_apply_all;
      TextView tvApplyAll = ViewBindings.findChildViewById(rootView, id);
      if (tvApplyAll == null) {
        break missingId;
      }

      id = R.id.ll_rotate;
      LinearLayout llRotate = ViewBindings.findChildViewById(rootView, id);
      if (llRotate == null) {
        break missingId;
      }

      id = R.id.iv_rotate;
      ImageView ivRotate = ViewBindings.findChildViewById(rootView, id);
      if (ivRotate == null) {
        break missingId;
      }

      id = R.id.iv_keyframe;
      ImageView ivKeyframe = ViewBindings.findChildViewById(rootView, id);
      if (ivKeyframe == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.iv_undo;
      ImageView ivUndo = ViewBindings.findChildViewById(rootView, id);
      if (ivUndo == null) {
        break missingId;
      }

      id = R.id.iv_redo;
      ImageView ivRedo = ViewBindings.findChildViewById(rootView, id);
      if (ivRedo == null) {
        break missingId;
      }

      id = R.id.rl_panel;
      RelativeLayout rlPanel = ViewBindings.findChildViewById(rootView, id);
      if (rlPanel == null) {
        break missingId;
      }

      id = R.id.touch_scale_view;
      TouchScaleView touchScaleView = ViewBindings.findChildViewById(rootView, id);
      if (touchScaleView == null) {
        break missingId;
      }

      id = R.id.timeline_editor;
      TimelineEditorLayout timelineEditor = ViewBindings.findChildViewById(rootView, id);
      if (timelineEditor == null) {
        break missingId;
      }

      id = R.id.iv_add_media;
      ImageView ivAddMedia = ViewBindings.findChildViewById(rootView, id);
      if (ivAddMedia == null) {
        break missingId;
      }

      id = R.id.tools_panel;
      // tools_panel is fetched as a plain View; only its absence is checked here, and its inner
      // views are left to the nested bind below.
      View toolsPanel_root = ViewBindings.findChildViewById(rootView, id);
      if (toolsPanel_root == null) {
        break missingId;
      }
      // Any exception thrown by this nested bind propagates unchanged out of this method, so the
      // missingId message never covers views inside the tools panel.
      EditToolItemLayoutAboveBinding toolsPanel = EditToolItemLayoutAboveBinding.bind(toolsPanel_root);

      id = R.id.ll_bottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.func_menu;
      MenuView funcMenu = ViewBindings.findChildViewById(rootView, id);
      if (funcMenu == null) {
        break missingId;
      }

      id = R.id.resolution_view;
      NewResolutionView resolutionView = ViewBindings.findChildViewById(rootView, id);
      if (resolutionView == null) {
        break missingId;
      }

      // Reached only after every required view was found; the cast throws ClassCastException if
      // the tree's root is not a LinearLayout.
      return new ActivityNewEditorBinding((LinearLayout) rootView, ivBack, llResolution, tvResolution, ivResolutionArrow, tvExport, vipTipsView, rlCanvas, rlUnselect, rlPreview, videoLayout, selectionFrame, dragRectView, cropView, pickColorView, gbDragView, lutFilterView, ivPlay, tvCurrentTime, tvDuration, tvApplyAll, llRotate, ivRotate, ivKeyframe, ivPreview, ivUndo, ivRedo, rlPanel, touchScaleView, timelineEditor, ivAddMedia, toolsPanel, llBottom, funcMenu, resolutionView);
    }
    // Resolves the last recorded id to its full resource name in package:id/entry form, which says
    // more than the bare numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    // With tv_export absent, for example, the message is the fixed prefix followed by a resource
    // name ending in id/tv_export.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
