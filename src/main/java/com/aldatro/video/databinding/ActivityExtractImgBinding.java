/*
 * Binds the views of the activity_extract_img layout to typed final fields, so callers reach them
 * without calling findViewById themselves. Either inflate overload builds the tree from
 * R.layout.activity_extract_img and passes its root to bind. bind looks up 25 child ids in a fixed
 * order and hands them all to the private constructor. bind throws at the first id it cannot find,
 * so every binding it returns has all fields set. The root must be a LinearLayout, because bind
 * casts it to one and getRoot returns it.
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
import com.aldatro.video.ui.edit.timeline.TouchScaleView;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.pribelio.sdk.preview.VideoPreviewView;

public final class ActivityExtractImgBinding implements ViewBinding {
  /**
   * The layout's outermost view. It stays private and is reached only through getRoot, while the
   * child fields are public and final.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final Button btnOutput;

  @NonNull
  public final Button btnTrack;

  @NonNull
  public final FrameLayout flFlagContainer;

  @NonNull
  public final ImageView ivAdClose;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivVideoBack;

  @NonNull
  public final ImageView ivVideoPlay;

  /**
   * Declared as VideoPreviewView. If the layout puts a view of another class under
   * R.id.liveWindow, bind fails with a ClassCastException when it assigns the lookup result.
   */
  @NonNull
  public final VideoPreviewView liveWindow;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llEditContainer;

  @NonNull
  public final LinearLayout llPuzzleImg;

  @NonNull
  public final RelativeLayout mPreviewView;

  @NonNull
  public final TimelineEditorLayout mTimeLineEditorLayout;

  /**
   * Both rlContentItems and rlContentPreviewItems are ObservableScrollView instances, each backed
   * by its own id, so scroll-related calls on them need no cast.
   */
  @NonNull
  public final ObservableScrollView rlContentItems;

  @NonNull
  public final ObservableScrollView rlContentPreviewItems;

  @NonNull
  public final RelativeLayout rlEditParent;

  @NonNull
  public final RelativeLayout rlMainVideo;

  @NonNull
  public final RelativeLayout rlVideo;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TouchScaleView touchScaleView;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvCurrentTotal;

  @NonNull
  public final TextView tvSplit;

  /**
   * A plain View, so only base View methods are available on it without a cast.
   */
  @NonNull
  public final View viewCenterPosition;

  /**
   * Only bind calls this, and only after every lookup has returned non-null. The parameter order
   * must match the argument list in bind's final return, or views land in the wrong fields.
   */
  private ActivityExtractImgBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull Button btnOutput, @NonNull Button btnTrack,
      @NonNull FrameLayout flFlagContainer, @NonNull ImageView ivAdClose, @NonNull ImageView ivClose,
      @NonNull ImageView ivVideoBack, @NonNull ImageView ivVideoPlay,
      @NonNull VideoPreviewView liveWindow, @NonNull LinearLayout llBottom,
      @NonNull LinearLayout llEditContainer, @NonNull LinearLayout llPuzzleImg,
      @NonNull RelativeLayout mPreviewView, @NonNull TimelineEditorLayout mTimeLineEditorLayout,
      @NonNull ObservableScrollView rlContentItems,
      @NonNull ObservableScrollView rlContentPreviewItems, @NonNull RelativeLayout rlEditParent,
      @NonNull RelativeLayout rlMainVideo, @NonNull RelativeLayout rlVideo,
      @NonNull RecyclerView rvItems, @NonNull TouchScaleView touchScaleView,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvCurrentTotal, @NonNull TextView tvSplit,
      @NonNull View viewCenterPosition) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnOutput = btnOutput;
    this.btnTrack = btnTrack;
    this.flFlagContainer = flFlagContainer;
    this.ivAdClose = ivAdClose;
    this.ivClose = ivClose;
    this.ivVideoBack = ivVideoBack;
    this.ivVideoPlay = ivVideoPlay;
    this.liveWindow = liveWindow;
    this.llBottom = llBottom;
    this.llEditContainer = llEditContainer;
    this.llPuzzleImg = llPuzzleImg;
    this.mPreviewView = mPreviewView;
    this.mTimeLineEditorLayout = mTimeLineEditorLayout;
    this.rlContentItems = rlContentItems;
    this.rlContentPreviewItems = rlContentPreviewItems;
    this.rlEditParent = rlEditParent;
    this.rlMainVideo = rlMainVideo;
    this.rlVideo = rlVideo;
    this.rvItems = rvItems;
    this.touchScaleView = touchScaleView;
    this.tvCurrentTime = tvCurrentTime;
    this.tvCurrentTotal = tvCurrentTotal;
    this.tvSplit = tvSplit;
    this.viewCenterPosition = viewCenterPosition;
  }

  /**
   * Returns the LinearLayout that bind received, which is the same view inflate produced when the
   * binding came from inflate.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's own layout attributes get no LayoutParams from a
   * container, and the root is attached nowhere.
   */
  @NonNull
  public static ActivityExtractImgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, it only supplies the root's LayoutParams during inflation. Attaching
   * happens afterwards through addView, so passing attachToParent as true requires a non-null
   * parent.
   */
  @NonNull
  public static ActivityExtractImgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root rather than
    // parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_extract_img, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child id throws while the root is already added to
    // parent.
    return bind(root);
  }

  /**
   * Works on any tree that is already inflated, as long as its root is a LinearLayout. Each id is
   * searched among the descendants of rootView.
   */
  @NonNull
  public static ActivityExtractImgBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id is reassigned before each lookup, so when break runs it still holds the id that just
    // failed. For example, if btn_track is absent, id equals R.id.btn_track and the remaining
    // lookups are skipped.
    missingId: {
      id = R.id.banner_container;
      // findChildViewById returns null when no descendant has the id. Its generic result is cast
      // to the local's type, so a view of the wrong class under the id throws a ClassCastException
      // here instead.
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_output;
      Button btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.btn_track;
      Button btnTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnTrack == null) {
        break missingId;
      }

      id = R.id.fl_flag_container;
      FrameLayout flFlagContainer = ViewBindings.findChildViewById(rootView, id);
      if (flFlagContainer == null) {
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

      id = R.id.ll_puzzle_img;
      LinearLayout llPuzzleImg = ViewBindings.findChildViewById(rootView, id);
      if (llPuzzleImg == null) {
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

      id = R.id.rl_content_items;
      ObservableScrollView rlContentItems = ViewBindings.findChildViewById(rootView, id);
      if (rlContentItems == null) {
        break missingId;
      }

      id = R.id.rl_content_preview_items;
      ObservableScrollView rlContentPreviewItems = ViewBindings.findChildViewById(rootView, id);
      if (rlContentPreviewItems == null) {
        break missingId;
      }

      id = R.id.rl_edit_parent;
      RelativeLayout rlEditParent = ViewBindings.findChildViewById(rootView, id);
      if (rlEditParent == null) {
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

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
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

      id = R.id.tv_split;
      TextView tvSplit = ViewBindings.findChildViewById(rootView, id);
      if (tvSplit == null) {
        break missingId;
      }

      id = R.id.view_center_position;
      View viewCenterPosition = ViewBindings.findChildViewById(rootView, id);
      if (viewCenterPosition == null) {
        break missingId;
      }

      // Reached only when all 25 lookups succeeded. The cast throws a ClassCastException if the
      // layout root is not a LinearLayout.
      return new ActivityExtractImgBinding((LinearLayout) rootView, bannerContainer, btnOutput,
          btnTrack, flFlagContainer, ivAdClose, ivClose, ivVideoBack, ivVideoPlay, liveWindow,
          llBottom, llEditContainer, llPuzzleImg, mPreviewView, mTimeLineEditorLayout,
          rlContentItems, rlContentPreviewItems, rlEditParent, rlMainVideo, rlVideo, rvItems,
          touchScaleView, tvCurrentTime, tvCurrentTotal, tvSplit, viewCenterPosition);
    }
    // Reached only through a break. getResourceName gives the full name in package:type/entry
    // form, so the message ends with something like id/btn_track rather than the bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is returned for a partly matching layout; callers that want to recover must catch
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
