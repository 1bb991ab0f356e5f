/*
 * Binds the activity_puzzle_img layout to typed fields so code can use its views directly. inflate
 * creates the layout and then delegates to bind; bind can also be called on a root inflated
 * elsewhere. bind looks up each required ID under that root in a fixed order and wraps the
 * layout_control view in a PuzzleImgItemSelectLayoutBinding. It passes everything to the private
 * constructor, or throws on the first view it cannot find. A returned instance therefore never has
 * a null view field.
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.puzzleimg.widget.PuzzleDragView;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.NewResolutionView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.edit.view.VipTipView;
import com.aldatro.video.widget.EditorBottomRelayoutLayout;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.pribelio.sdk.preview.VideoPreviewView;

/**
 * <p>
 * 拼图
 */
public final class ActivityPuzzleImgBinding implements ViewBinding {
  /**
   * Returned by getRoot. It comes from casting bind's argument, so the layout's top element must
   * be a LinearLayout.
   */
  private final LinearLayout rootView;

  public final FrameLayout bannerContainer;

  public final TextView btnOutput;

  /**
   * Despite its name, this field is typed PuzzleDragView. The DragLayout instance is held in
   * dragLayoutLayer, found under a separate ID.
   */
  public final PuzzleDragView dragLayout;

  public final DragLayout dragLayoutLayer;

  public final FrameLayout flSwitch;

  public final ImageView ivAdClose;

  public final ImageView ivClose;

  public final ImageView ivResolution;

  /**
   * A binding for the layout_control subtree rather than a view, built by
   * PuzzleImgItemSelectLayoutBinding.bind from the view found under that ID.
   */
  public final PuzzleImgItemSelectLayoutBinding layoutControl;

  public final VideoPreviewView liveWindow;

  public final FrameLayout llBottomAction;

  public final LinearLayout llResolution;

  public final RelativeLayout mPreviewView;

  public final TimelineEditorLayout mTimeLineEditorLayout;

  public final RecyclerView menuView;

  public final TransformView rlDragParent;

  public final EditorBottomRelayoutLayout rlEditParent;

  public final RelativeLayout rlMainVideo;

  public final RelativeLayout rlTopHead;

  public final JYVideoRelativeLayout rlVideo;

  public final TextView tvResolution;

  public final TextView tvSelectCountTips;

  public final NewResolutionView vResolution;

  public final VipTipView vipTipsView;

  /**
   * Only bind calls this, after checking each view argument, so the constructor just copies the
   * references into the final fields.
   */
  private ActivityPuzzleImgBinding(LinearLayout rootView, FrameLayout bannerContainer,
      TextView btnOutput, PuzzleDragView dragLayout, DragLayout dragLayoutLayer,
      FrameLayout flSwitch, ImageView ivAdClose, ImageView ivClose, ImageView ivResolution,
      PuzzleImgItemSelectLayoutBinding layoutControl, VideoPreviewView liveWindow,
      FrameLayout llBottomAction, LinearLayout llResolution, RelativeLayout mPreviewView,
      TimelineEditorLayout mTimeLineEditorLayout, RecyclerView menuView,
      TransformView rlDragParent, EditorBottomRelayoutLayout rlEditParent,
      RelativeLayout rlMainVideo, RelativeLayout rlTopHead, JYVideoRelativeLayout rlVideo,
      TextView tvResolution, TextView tvSelectCountTips, NewResolutionView vResolution,
      VipTipView vipTipsView) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnOutput = btnOutput;
    this.dragLayout = dragLayout;
    this.dragLayoutLayer = dragLayoutLayer;
    this.flSwitch = flSwitch;
    this.ivAdClose = ivAdClose;
    this.ivClose = ivClose;
    this.ivResolution = ivResolution;
    this.layoutControl = layoutControl;
    this.liveWindow = liveWindow;
    this.llBottomAction = llBottomAction;
    this.llResolution = llResolution;
    this.mPreviewView = mPreviewView;
    this.mTimeLineEditorLayout = mTimeLineEditorLayout;
    this.menuView = menuView;
    this.rlDragParent = rlDragParent;
    this.rlEditParent = rlEditParent;
    this.rlMainVideo = rlMainVideo;
    this.rlTopHead = rlTopHead;
    this.rlVideo = rlVideo;
    this.tvResolution = tvResolution;
    this.tvSelectCountTips = tvSelectCountTips;
    this.vResolution = vResolution;
    this.vipTipsView = vipTipsView;
  }

  /**
   * Gives back the stored root, which is the view passed to bind or created by inflate.
   */
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so the root is neither attached nor given parent layout params; the caller
   * places getRoot() itself.
   */
  public static ActivityPuzzleImgBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPuzzleImgBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the layout is always created the same way; parent, when given,
    // supplies layout params only.
    View root = inflater.inflate(R.layout.activity_puzzle_img, parent, false);
    // A true flag with a null parent fails in addView with a NullPointerException. The root is
    // added before bind, so it stays in parent even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // The search runs on the inflated root, so views belonging to parent outside this layout
    // cannot satisfy a lookup.
    return bind(root);
  }

  /**
   * Each required ID is searched for among rootView's descendants. The order of the steps below
   * decides which ID is reported when several are absent, since the first failure stops the
   * search.
   */
  public static ActivityPuzzleImgBinding bind(View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // The ID is stored before the search so that, on a break, the message below names this view
      // rather than the one checked before it.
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
      PuzzleDragView dragLayout = ViewBindings.findChildViewById(rootView, id);
      if (dragLayout == null) {
        break missingId;
      }

      id = R.id.dragLayoutLayer;
      DragLayout dragLayoutLayer = ViewBindings.findChildViewById(rootView, id);
      if (dragLayoutLayer == null) {
        break missingId;
      }

      id = R.id.fl_switch;
      FrameLayout flSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flSwitch == null) {
        break missingId;
      }

      id = R.id.iv_ad_close;
      ImageView ivAdClose = ViewBindings.findChildViewById(rootView, id);
      if (ivAdClose == null) {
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

      id = R.id.layout_control;
      // Found as a plain View and given to PuzzleImgItemSelectLayoutBinding.bind. An exception
      // from that call leaves this method as is, since only a null result here leads to the
      // missing-view message.
      View layoutControl = ViewBindings.findChildViewById(rootView, id);
      if (layoutControl == null) {
        break missingId;
      }
      PuzzleImgItemSelectLayoutBinding binding_layoutControl = PuzzleImgItemSelectLayoutBinding.bind(layoutControl);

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

      id = R.id.ll_resolution;
      LinearLayout llResolution = ViewBindings.findChildViewById(rootView, id);
      if (llResolution == null) {
        break missingId;
      }

      id = R.id.mPreviewView;
      RelativeLayout mPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (mPreviewView == null) {
        break missingId;
      }

      id = R.id.mTimeLineEditorLayout;
      TimelineEditorLayout mTimeLineEditorLayout = ViewBindings.findChildViewById(rootView, id);
      if (mTimeLineEditorLayout == null) {
        break missingId;
      }

      id = R.id.menuView;
      RecyclerView menuView = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.tv_resolution;
      TextView tvResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvResolution == null) {
        break missingId;
      }

      id = R.id.tv_select_count_tips;
      TextView tvSelectCountTips = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectCountTips == null) {
        break missingId;
      }

      id = R.id.v_resolution;
      NewResolutionView vResolution = ViewBindings.findChildViewById(rootView, id);
      if (vResolution == null) {
        break missingId;
      }

      id = R.id.vipTipsView;
      VipTipView vipTipsView = ViewBindings.findChildViewById(rootView, id);
      if (vipTipsView == null) {
        break missingId;
      }

      // Reached only if all 24 lookups found their view. The root is not searched for; it is cast
      // to LinearLayout.
      return new ActivityPuzzleImgBinding((LinearLayout) rootView, bannerContainer, btnOutput,
          dragLayout, dragLayoutLayer, flSwitch, ivAdClose, ivClose, ivResolution,
          binding_layoutControl, liveWindow, llBottomAction, llResolution, mPreviewView,
          mTimeLineEditorLayout, menuView, rlDragParent, rlEditParent, rlMainVideo, rlTopHead, rlVideo,
          tvResolution, tvSelectCountTips, vResolution, vipTipsView);
    }
    // Turns the saved ID into a name of the form package:id/entry. For example, a missing
    // fl_switch yields a message ending in ":id/fl_switch". An ID with no resource entry makes
    // getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view surfaces as the same NullPointerException type, naming just the first ID
    // that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
