/*
 * Binds the activity_puzzle layout to typed fields, so callers reach its views without repeated
 * lookups. A caller either inflates the layout through one of the two inflate methods or passes an
 * already inflated root to bind. Both paths end in bind, which finds every required view by ID
 * under the root and wraps the layout_sort child in its own LayoutPlaySortBinding. It hands all of
 * them to the private constructor. If any view is absent, bind throws instead of returning a
 * partly filled object, so every field holding a view is non-null in a returned instance.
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
import com.aldatro.video.ui.edit.puzzle.PuzzleAdjustView;
import com.aldatro.video.ui.edit.puzzle.PuzzleView;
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
public final class ActivityPuzzleBinding implements ViewBinding {
  /**
   * Top of the inflated layout and the value getRoot returns. bind casts the passed root to
   * LinearLayout, so a layout whose top element is another type fails there with a
   * ClassCastException.
   */
  private final LinearLayout rootView;

  public final FrameLayout bannerContainer;

  public final TextView btnOutput;

  public final PuzzleAdjustView dragLayout;

  public final ImageView ivAdClose;

  public final ImageView ivClose;

  public final ImageView ivResolution;

  public final ImageView ivVideoPlay;

  /**
   * Holds a nested binding rather than a view. bind finds the layout_sort view and passes it to
   * LayoutPlaySortBinding.bind, so views inside it are reached through this object.
   */
  public final LayoutPlaySortBinding layoutSort;

  public final VideoPreviewView liveWindow;

  public final FrameLayout llBottomAction;

  public final LinearLayout llResolution;

  public final RelativeLayout mPreviewView;

  public final TimelineEditorLayout mTimeLineEditorLayout;

  public final RecyclerView menuView;

  public final PuzzleView puzzleView;

  public final TransformView rlDragParent;

  public final EditorBottomRelayoutLayout rlEditParent;

  public final RelativeLayout rlMainVideo;

  public final RelativeLayout rlTopHead;

  public final JYVideoRelativeLayout rlVideo;

  public final TextView tvCurrentTime;

  public final TextView tvCurrentTotal;

  public final TextView tvResolution;

  public final TextView tvSplit;

  public final NewResolutionView vResolution;

  /**
   * Declared as plain View, so callers get only View methods on it without a cast.
   */
  public final View viewCenterPosition;

  public final VipTipView vipTipsView;

  /**
   * Private, so instances come only from bind, which checks each view before this call. The
   * constructor only stores references and does no lookup or validation of its own.
   */
  private ActivityPuzzleBinding(LinearLayout rootView, FrameLayout bannerContainer,
      TextView btnOutput, PuzzleAdjustView dragLayout, ImageView ivAdClose, ImageView ivClose,
      ImageView ivResolution, ImageView ivVideoPlay, LayoutPlaySortBinding layoutSort,
      VideoPreviewView liveWindow, FrameLayout llBottomAction, LinearLayout llResolution,
      RelativeLayout mPreviewView, TimelineEditorLayout mTimeLineEditorLayout,
      RecyclerView menuView, PuzzleView puzzleView, TransformView rlDragParent,
      EditorBottomRelayoutLayout rlEditParent, RelativeLayout rlMainVideo,
      RelativeLayout rlTopHead, JYVideoRelativeLayout rlVideo, TextView tvCurrentTime,
      TextView tvCurrentTotal, TextView tvResolution, TextView tvSplit, NewResolutionView vResolution,
      View viewCenterPosition, VipTipView vipTipsView) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnOutput = btnOutput;
    this.dragLayout = dragLayout;
    this.ivAdClose = ivAdClose;
    this.ivClose = ivClose;
    this.ivResolution = ivResolution;
    this.ivVideoPlay = ivVideoPlay;
    this.layoutSort = layoutSort;
    this.liveWindow = liveWindow;
    this.llBottomAction = llBottomAction;
    this.llResolution = llResolution;
    this.mPreviewView = mPreviewView;
    this.mTimeLineEditorLayout = mTimeLineEditorLayout;
    this.menuView = menuView;
    this.puzzleView = puzzleView;
    this.rlDragParent = rlDragParent;
    this.rlEditParent = rlEditParent;
    this.rlMainVideo = rlMainVideo;
    this.rlTopHead = rlTopHead;
    this.rlVideo = rlVideo;
    this.tvCurrentTime = tvCurrentTime;
    this.tvCurrentTotal = tvCurrentTotal;
    this.tvResolution = tvResolution;
    this.tvSplit = tvSplit;
    this.vResolution = vResolution;
    this.viewCenterPosition = viewCenterPosition;
    this.vipTipsView = vipTipsView;
  }

  /**
   * Returns the LinearLayout stored at construction, the same object that was passed to bind or
   * created by inflate.
   */
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent, and the caller must
   * attach getRoot() somewhere itself.
   */
  public static ActivityPuzzleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPuzzleBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false lets the inflater use parent only to build layout params. Attaching is done
    // separately below, so one path serves both values of the flag.
    View root = inflater.inflate(R.layout.activity_puzzle, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException. The view is added before bind runs, so if a required view is missing,
    // root stays attached to parent even though an exception follows.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run on the inflated root, not on parent, so views elsewhere in parent are never
    // matched.
    return bind(root);
  }

  /**
   * Accepts a root from any source, such as a view inflated elsewhere from activity_puzzle.
   * Required IDs are searched for among rootView's descendants in a fixed order, and the first one
   * not found ends the search, so later IDs are not checked.
   */
  public static ActivityPuzzleBinding bind(View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // Assigning id before each search is what makes the message after the block name the right
      // view. Searching first would leave the previous ID in id and report the wrong view.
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
      PuzzleAdjustView dragLayout = ViewBindings.findChildViewById(rootView, id);
      if (dragLayout == null) {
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

      id = R.id.iv_video_play;
      ImageView ivVideoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlay == null) {
        break missingId;
      }

      id = R.id.layout_sort;
      // Fetched as a plain View and then given to LayoutPlaySortBinding.bind, which works on that
      // subtree. Anything that call throws passes straight out of this method, because only null
      // results here reach the missing-view message below.
      View layoutSort = ViewBindings.findChildViewById(rootView, id);
      if (layoutSort == null) {
        break missingId;
      }
      LayoutPlaySortBinding binding_layoutSort = LayoutPlaySortBinding.bind(layoutSort);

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

      id = R.id.puzzleView;
      PuzzleView puzzleView = ViewBindings.findChildViewById(rootView, id);
      if (puzzleView == null) {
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

      // Reached only when all 27 lookups succeeded. The root itself is not looked up but cast,
      // because it is the view that was searched.
      return new ActivityPuzzleBinding((LinearLayout) rootView, bannerContainer, btnOutput,
          dragLayout, ivAdClose, ivClose, ivResolution, ivVideoPlay, binding_layoutSort, liveWindow,
          llBottomAction, llResolution, mPreviewView, mTimeLineEditorLayout, menuView, puzzleView,
          rlDragParent, rlEditParent, rlMainVideo, rlTopHead, rlVideo, tvCurrentTime, tvCurrentTotal,
          tvResolution, tvSplit, vResolution, viewCenterPosition, vipTipsView);
    }
    // Turns the numeric ID into its resource name in package:type/entry form. For example, if
    // tv_split is the first view missing, the message ends with ":id/tv_split". getResourceName
    // throws Resources.NotFoundException if the ID cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so callers see one exception type for any absent view.
    // Only the first missing ID is reported, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
