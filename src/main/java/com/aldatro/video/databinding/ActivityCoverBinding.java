package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.menu.MenuView;
import com.aldatro.video.ui.edit.view.CoverTimelineLayout;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.NewResolutionView;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.widget.EditorBottomRelayoutLayout;
import com.aldatro.video.widget.RoundAngleImageView;
import com.aldatro.video.widget.dragview.CropView;
import com.pribelio.sdk.preview.VideoPreviewView;

/**
 * Holds a reference to each id-bearing view of the activity_cover layout, resolved once in bind.
 * Every field is final and non-null, so callers never need to null-check or look views up again.
 */
public final class ActivityCoverBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the given view to LinearLayout, so the layout's top
   * element must stay one or binding fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final ImageView adCloseView;

  @NonNull
  public final ImageView addView;

  @NonNull
  public final LinearLayout bottomActionLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final RecyclerView bottomActionList;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnFinish;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final CheckBox cbChange;

  @NonNull
  public final CropView cropView;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final TextView currentTotalText;

  @NonNull
  public final DragLayout dragLayout;

  @NonNull
  public final TransformView dragParentView;

  @NonNull
  public final LinearLayout editContainer;

  @NonNull
  public final EditorBottomRelayoutLayout editParentLayout;

  /**
   * Same type as editParentLayout; the two are told apart only by id, rl_edit_parent versus
   * rl_edit_parent2.
   */
  @NonNull
  public final EditorBottomRelayoutLayout editParentLayout2;

  @NonNull
  public final ImageView closeView;

  @NonNull
  public final RadioButton imageRadioButton;

  @NonNull
  public final RoundAngleImageView imageView;

  @NonNull
  public final VideoPreviewView liveWindow;

  @NonNull
  public final RadioButton mainRadioButton;

  @NonNull
  public final RelativeLayout mainVideoLayout;

  @NonNull
  public final MenuView menuView;

  @NonNull
  public final RadioGroup functionGroup;

  @NonNull
  public final FrameLayout pickColorLayout;

  @NonNull
  public final ImageView pickCircleView;

  @NonNull
  public final RelativeLayout previewLayout;

  @NonNull
  public final RelativeLayout topHeadLayout;

  @NonNull
  public final CoverTimelineLayout timelineLayout;

  @NonNull
  public final View centerPositionView;

  @NonNull
  public final NewResolutionView resolutionView;

  @NonNull
  public final ImageView recallNextView;

  @NonNull
  public final ImageView recallPreView;

  /**
   * Views inside included layouts are not fields here; they are reached through these nested
   * bindings, each built from the include's root view.
   */
  @NonNull
  public final TipLineLayoutBinding tipLineBinding;

  @NonNull
  public final TextView splitText;

  @NonNull
  public final TimeLineItemViewLayoutBinding timeLineItemBinding;

  @NonNull
  public final RelativeLayout videoLayout;

  @NonNull
  public final ImageView videoBackView;

  @NonNull
  public final EditToolItemLayoutAboveBinding toolItemAboveBinding;

  @NonNull
  public final ImageView videoPlayView;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null. Arguments are positional and many share a type (eight ImageView, four TextView, four
   * RelativeLayout), so swapping two of them still compiles but wires the wrong view to a field.
   */
  private ActivityCoverBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout bannerContainer,
      @NonNull ImageView adCloseView, @NonNull ImageView addView,
      @NonNull LinearLayout bottomActionLayout, @NonNull LinearLayout bottomLayout,
      @NonNull RecyclerView bottomActionList, @NonNull Button btnDelete, @NonNull Button btnFinish,
      @NonNull TextView btnOutput, @NonNull CheckBox cbChange, @NonNull CropView cropView,
      @NonNull TextView currentTimeText, @NonNull TextView currentTotalText,
      @NonNull DragLayout dragLayout, @NonNull TransformView dragParentView,
      @NonNull LinearLayout editContainer, @NonNull EditorBottomRelayoutLayout editParentLayout,
      @NonNull EditorBottomRelayoutLayout editParentLayout2, @NonNull ImageView closeView,
      @NonNull RadioButton imageRadioButton, @NonNull RoundAngleImageView imageView,
      @NonNull VideoPreviewView liveWindow, @NonNull RadioButton mainRadioButton,
      @NonNull RelativeLayout mainVideoLayout, @NonNull MenuView menuView,
      @NonNull RadioGroup functionGroup, @NonNull FrameLayout pickColorLayout,
      @NonNull ImageView pickCircleView, @NonNull RelativeLayout previewLayout,
      @NonNull RelativeLayout topHeadLayout, @NonNull CoverTimelineLayout timelineLayout,
      @NonNull View centerPositionView, @NonNull NewResolutionView resolutionView,
      @NonNull ImageView recallNextView, @NonNull ImageView recallPreView,
      @NonNull TipLineLayoutBinding tipLineBinding, @NonNull TextView splitText,
      @NonNull TimeLineItemViewLayoutBinding timeLineItemBinding,
      @NonNull RelativeLayout videoLayout, @NonNull ImageView videoBackView,
      @NonNull EditToolItemLayoutAboveBinding toolItemAboveBinding,
      @NonNull ImageView videoPlayView) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.adCloseView = adCloseView;
    this.addView = addView;
    this.bottomActionLayout = bottomActionLayout;
    this.bottomLayout = bottomLayout;
    this.bottomActionList = bottomActionList;
    this.btnDelete = btnDelete;
    this.btnFinish = btnFinish;
    this.btnOutput = btnOutput;
    this.cbChange = cbChange;
    this.cropView = cropView;
    this.currentTimeText = currentTimeText;
    this.currentTotalText = currentTotalText;
    this.dragLayout = dragLayout;
    this.dragParentView = dragParentView;
    this.editContainer = editContainer;
    this.editParentLayout = editParentLayout;
    this.editParentLayout2 = editParentLayout2;
    this.closeView = closeView;
    this.imageRadioButton = imageRadioButton;
    this.imageView = imageView;
    this.liveWindow = liveWindow;
    this.mainRadioButton = mainRadioButton;
    this.mainVideoLayout = mainVideoLayout;
    this.menuView = menuView;
    this.functionGroup = functionGroup;
    this.pickColorLayout = pickColorLayout;
    this.pickCircleView = pickCircleView;
    this.previewLayout = previewLayout;
    this.topHeadLayout = topHeadLayout;
    this.timelineLayout = timelineLayout;
    this.centerPositionView = centerPositionView;
    this.resolutionView = resolutionView;
    this.recallNextView = recallNextView;
    this.recallPreView = recallPreView;
    this.tipLineBinding = tipLineBinding;
    this.splitText = splitText;
    this.timeLineItemBinding = timeLineItemBinding;
    this.videoLayout = videoLayout;
    this.videoBackView = videoBackView;
    this.toolItemAboveBinding = toolItemAboveBinding;
    this.videoPlayView = videoPlayView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root gets no layout params from a container and is not attached; the caller must add it,
   * for example through setContentView.
   */
  @NonNull
  public static ActivityCoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, inflate would return the parent instead of the
    // layout root, and bind needs the root. Passing parent still lets the XML layout params be
    // resolved against it.
    View root = inflater.inflate(R.layout.activity_cover, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds every required view below rootView. Throws NullPointerException naming the first missing
   * id, and ClassCastException if rootView is not a LinearLayout. Included layouts may throw their
   * own exception for views inside them.
   */
  @NonNull
  public static ActivityCoverBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // This block only exits by return or break, so the code after it runs only when a view is
    // missing.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id that failed.
      // Lookups run in id-name order, not field order; only the first gap is reported, so if both
      // btn_delete and tv_split are missing, the message names btn_delete alone.
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_finish;
      Button btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btn_output;
      TextView btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.cb_change;
      CheckBox cbChange = ViewBindings.findChildViewById(rootView, id);
      if (cbChange == null) {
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
      ImageView adCloseView = ViewBindings.findChildViewById(rootView, id);
      if (adCloseView == null) {
        break missingId;
      }

      id = R.id.iv_add;
      ImageView addView = ViewBindings.findChildViewById(rootView, id);
      if (addView == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.iv_image;
      RoundAngleImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.iv_pick_circle;
      ImageView pickCircleView = ViewBindings.findChildViewById(rootView, id);
      if (pickCircleView == null) {
        break missingId;
      }

      id = R.id.iv_recallNext;
      ImageView recallNextView = ViewBindings.findChildViewById(rootView, id);
      if (recallNextView == null) {
        break missingId;
      }

      id = R.id.iv_recallPre;
      ImageView recallPreView = ViewBindings.findChildViewById(rootView, id);
      if (recallPreView == null) {
        break missingId;
      }

      id = R.id.iv_video_back;
      ImageView videoBackView = ViewBindings.findChildViewById(rootView, id);
      if (videoBackView == null) {
        break missingId;
      }

      id = R.id.iv_video_play;
      ImageView videoPlayView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayView == null) {
        break missingId;
      }

      id = R.id.layout_time_line_item;
      View layoutTimeLineItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutTimeLineItem == null) {
        break missingId;
      }
      // A gap inside the include is reported by this nested bind call, not by the message at the
      // end of this method.
      TimeLineItemViewLayoutBinding timeLineItemBinding =
          TimeLineItemViewLayoutBinding.bind(layoutTimeLineItem);

      id = R.id.layout_tip;
      View layoutTip = ViewBindings.findChildViewById(rootView, id);
      if (layoutTip == null) {
        break missingId;
      }
      TipLineLayoutBinding tipLineBinding = TipLineLayoutBinding.bind(layoutTip);

      id = R.id.layout_tool_item_above;
      View layoutToolItemAbove = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolItemAbove == null) {
        break missingId;
      }
      EditToolItemLayoutAboveBinding toolItemAboveBinding =
          EditToolItemLayoutAboveBinding.bind(layoutToolItemAbove);

      id = R.id.liveWindow;
      VideoPreviewView liveWindow = ViewBindings.findChildViewById(rootView, id);
      if (liveWindow == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.ll_bottom_action;
      LinearLayout bottomActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionLayout == null) {
        break missingId;
      }

      id = R.id.ll_edit_container;
      LinearLayout editContainer = ViewBindings.findChildViewById(rootView, id);
      if (editContainer == null) {
        break missingId;
      }

      id = R.id.mPreviewView;
      RelativeLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.mTimeLineEditorLayout;
      CoverTimelineLayout timelineLayout = ViewBindings.findChildViewById(rootView, id);
      if (timelineLayout == null) {
        break missingId;
      }

      id = R.id.menuView;
      MenuView menuView = ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
        break missingId;
      }

      id = R.id.rb_image;
      RadioButton imageRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (imageRadioButton == null) {
        break missingId;
      }

      id = R.id.rb_main;
      RadioButton mainRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (mainRadioButton == null) {
        break missingId;
      }

      id = R.id.rg_function;
      RadioGroup functionGroup = ViewBindings.findChildViewById(rootView, id);
      if (functionGroup == null) {
        break missingId;
      }

      id = R.id.rl_bottom_action;
      RecyclerView bottomActionList = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionList == null) {
        break missingId;
      }

      id = R.id.rl_drag_parent;
      TransformView dragParentView = ViewBindings.findChildViewById(rootView, id);
      if (dragParentView == null) {
        break missingId;
      }

      id = R.id.rl_edit_parent;
      EditorBottomRelayoutLayout editParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (editParentLayout == null) {
        break missingId;
      }

      id = R.id.rl_edit_parent2;
      EditorBottomRelayoutLayout editParentLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (editParentLayout2 == null) {
        break missingId;
      }

      id = R.id.rl_main_video;
      RelativeLayout mainVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainVideoLayout == null) {
        break missingId;
      }

      id = R.id.rl_pick_color;
      FrameLayout pickColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (pickColorLayout == null) {
        break missingId;
      }

      id = R.id.rl_top_head;
      RelativeLayout topHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (topHeadLayout == null) {
        break missingId;
      }

      id = R.id.rl_video;
      RelativeLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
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

      id = R.id.v_resolution;
      NewResolutionView resolutionView = ViewBindings.findChildViewById(rootView, id);
      if (resolutionView == null) {
        break missingId;
      }

      id = R.id.view_center_position;
      View centerPositionView = ViewBindings.findChildViewById(rootView, id);
      if (centerPositionView == null) {
        break missingId;
      }

      // rootView is not looked up by id; it is cast and becomes the binding's root. The argument
      // order must match the constructor's parameter list, not the lookup order above.
      return new ActivityCoverBinding((LinearLayout) rootView, bannerContainer, adCloseView,
          addView, bottomActionLayout, bottomLayout, bottomActionList, btnDelete, btnFinish,
          btnOutput, cbChange, cropView, currentTimeText, currentTotalText, dragLayout,
          dragParentView, editContainer, editParentLayout, editParentLayout2, closeView,
          imageRadioButton, imageView, liveWindow, mainRadioButton, mainVideoLayout, menuView,
          functionGroup, pickColorLayout, pickCircleView, previewLayout, topHeadLayout,
          timelineLayout, centerPositionView, resolutionView, recallNextView, recallPreView,
          tipLineBinding, splitText, timeLineItemBinding, videoLayout, videoBackView,
          toolItemAboveBinding, videoPlayView);
    }
    // The label above and this local share a name without clashing, since Java keeps labels in a
    // separate namespace. The resource name has the form package:type/entry, e.g.
    // com.aldatro.video:id/btn_delete.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers can never receive a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
