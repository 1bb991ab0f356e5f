/*
 * Wraps the inflated activity_video_recorder layout, keeping a LinearLayout root and thirty-two
 * child views in final fields so callers can reach them without doing their own lookups. Both
 * inflate overloads build the view tree and pass it to bind. bind resolves each required ID in
 * turn and hands every view it finds to the private constructor. bind can also be called directly
 * on a tree inflated elsewhere. The references never change once the object exists, and the first
 * absent ID stops construction with a NullPointerException that names it.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.aldatro.video.ui.edit.videorecorder.widget.AudioRecorderTimelineLayout;
import com.aldatro.video.widget.EditorBottomRelayoutLayout;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.pribelio.sdk.preview.VideoPreviewView;
import com.warkiz.widget.IndicatorSeekBar;

public final class ActivityVideoRecorderBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the same object passed to bind, cast to
   * LinearLayout, so a root of any other type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final IndicatorSeekBar bubbleSeekBar;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final FrameLayout flEdit;

  @NonNull
  public final FrameLayout flEditSize;

  @NonNull
  public final FrameLayout flMenu;

  @NonNull
  public final FrameLayout flTextSize;

  @NonNull
  public final ImageView ivAdClose;

  @NonNull
  public final ImageView ivAdd;

  /**
   * Holds a LinearLayout, not an ImageView, because bind assigns the R.id.iv_back_container lookup
   * to that type.
   */
  @NonNull
  public final LinearLayout ivBackContainer;

  @NonNull
  public final ImageView ivBackMain;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivRecallNext;

  @NonNull
  public final ImageView ivRecallPre;

  @NonNull
  public final ImageView ivVideoPlay;

  @NonNull
  public final VideoPreviewView liveWindow;

  @NonNull
  public final FrameLayout llBottomAction;

  @NonNull
  public final LinearLayout llEditContainer;

  /**
   * The field name differs from its ID: bind fills it from R.id.mPreviewView, so search the layout
   * under that name.
   */
  @NonNull
  public final RelativeLayout previewView;

  /**
   * Filled from R.id.mTimeLineEditorLayout rather than from an ID that matches the field name.
   */
  @NonNull
  public final AudioRecorderTimelineLayout timelineLayout;

  @NonNull
  public final EditorBottomRelayoutLayout rlEditParent;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final RelativeLayout rlTopHead;

  @NonNull
  public final JYVideoRelativeLayout rlVideo;

  /**
   * R.id.rv_items is also looked up by the history and script bindings. Each bind searches only
   * below the root it is given, so the three lookups stay separate.
   */
  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TouchScaleView touchScaleView;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvCurrentTotal;

  @NonNull
  public final TextView tvRecordText;

  @NonNull
  public final TextView tvSplit;

  @NonNull
  public final View viewCenterPosition;

  /**
   * Private, so instances come only from bind. It stores each argument as given and relies on bind
   * having already rejected every null.
   */
  private ActivityVideoRecorderBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull TextView btnOutput,
      @NonNull IndicatorSeekBar bubbleSeekBar, @NonNull EditText etContent,
      @NonNull FrameLayout flEdit, @NonNull FrameLayout flEditSize, @NonNull FrameLayout flMenu,
      @NonNull FrameLayout flTextSize, @NonNull ImageView ivAdClose, @NonNull ImageView ivAdd,
      @NonNull LinearLayout ivBackContainer, @NonNull ImageView ivBackMain,
      @NonNull ImageView ivClose, @NonNull ImageView ivRecallNext, @NonNull ImageView ivRecallPre,
      @NonNull ImageView ivVideoPlay, @NonNull VideoPreviewView liveWindow,
      @NonNull FrameLayout llBottomAction, @NonNull LinearLayout llEditContainer,
      @NonNull RelativeLayout previewView, @NonNull AudioRecorderTimelineLayout timelineLayout,
      @NonNull EditorBottomRelayoutLayout rlEditParent, @NonNull RelativeLayout rlTop,
      @NonNull RelativeLayout rlTopHead, @NonNull JYVideoRelativeLayout rlVideo,
      @NonNull RecyclerView rvItems, @NonNull TouchScaleView touchScaleView,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvCurrentTotal,
      @NonNull TextView tvRecordText, @NonNull TextView tvSplit, @NonNull View viewCenterPosition) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnOutput = btnOutput;
    this.bubbleSeekBar = bubbleSeekBar;
    this.etContent = etContent;
    this.flEdit = flEdit;
    this.flEditSize = flEditSize;
    this.flMenu = flMenu;
    this.flTextSize = flTextSize;
    this.ivAdClose = ivAdClose;
    this.ivAdd = ivAdd;
    this.ivBackContainer = ivBackContainer;
    this.ivBackMain = ivBackMain;
    this.ivClose = ivClose;
    this.ivRecallNext = ivRecallNext;
    this.ivRecallPre = ivRecallPre;
    this.ivVideoPlay = ivVideoPlay;
    this.liveWindow = liveWindow;
    this.llBottomAction = llBottomAction;
    this.llEditContainer = llEditContainer;
    this.previewView = previewView;
    this.timelineLayout = timelineLayout;
    this.rlEditParent = rlEditParent;
    this.rlTop = rlTop;
    this.rlTopHead = rlTopHead;
    this.rlVideo = rlVideo;
    this.rvItems = rvItems;
    this.touchScaleView = touchScaleView;
    this.tvCurrentTime = tvCurrentTime;
    this.tvCurrentTotal = tvCurrentTotal;
    this.tvRecordText = tvRecordText;
    this.tvSplit = tvSplit;
    this.viewCenterPosition = viewCenterPosition;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers can use LinearLayout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root's layout_ attributes have no
   * parent to build layout params from, and the tree stays detached until the caller adds it.
   */
  @NonNull
  public static ActivityVideoRecorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attach set to false, because LayoutInflater would otherwise return parent
   * instead of this layout's root, and bind needs the root. parent still supplies layout params
   * during inflation. attachToParent true requires a non-null parent, since addView is then called
   * on it.
   */
  @NonNull
  public static ActivityVideoRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_recorder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree built from this layout, including one inflated elsewhere. All thirty-two IDs
   * must exist below rootView, because any lookup that returns null sends control past the block.
   */
  @NonNull
  public static ActivityVideoRecorderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    // Lookups run in field order. If btn_output and fl_menu were both absent, the search stops at
    // btn_output, so only that ID reaches the message, and fl_menu surfaces on a later run.
    missingId: {
      id = R.id.banner_container;
      // findChildViewById searches rootView's descendants. Its result is cast to the declared type
      // at this assignment, so an ID that names a view of another class throws ClassCastException
      // rather than taking the missing-ID path.
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_output;
      TextView btnOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnOutput == null) {
        break missingId;
      }

      id = R.id.bubbleSeekBar;
      IndicatorSeekBar bubbleSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSeekBar == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.fl_edit;
      FrameLayout flEdit = ViewBindings.findChildViewById(rootView, id);
      if (flEdit == null) {
        break missingId;
      }

      id = R.id.fl_edit_size;
      FrameLayout flEditSize = ViewBindings.findChildViewById(rootView, id);
      if (flEditSize == null) {
        break missingId;
      }

      id = R.id.fl_menu;
      FrameLayout flMenu = ViewBindings.findChildViewById(rootView, id);
      if (flMenu == null) {
        break missingId;
      }

      id = R.id.fl_text_size;
      FrameLayout flTextSize = ViewBindings.findChildViewById(rootView, id);
      if (flTextSize == null) {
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

      id = R.id.iv_back_container;
      LinearLayout ivBackContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivBackContainer == null) {
        break missingId;
      }

      id = R.id.iv_back_main;
      ImageView ivBackMain = ViewBindings.findChildViewById(rootView, id);
      if (ivBackMain == null) {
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

      id = R.id.mPreviewView;
      RelativeLayout previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.mTimeLineEditorLayout;
      AudioRecorderTimelineLayout timelineLayout = ViewBindings.findChildViewById(rootView, id);
      if (timelineLayout == null) {
        break missingId;
      }

      id = R.id.rl_edit_parent;
      EditorBottomRelayoutLayout rlEditParent = ViewBindings.findChildViewById(rootView, id);
      if (rlEditParent == null) {
        break missingId;
      }

      id = R.id.rl_top;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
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

      id = R.id.tv_record_text;
      TextView tvRecordText = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordText == null) {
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

      // Reached only when all thirty-two lookups succeeded. The LinearLayout cast here is the only
      // type check applied to the root itself.
      return new ActivityVideoRecorderBinding((LinearLayout) rootView, bannerContainer, btnOutput,
          bubbleSeekBar, etContent, flEdit, flEditSize, flMenu, flTextSize, ivAdClose, ivAdd,
          ivBackContainer, ivBackMain, ivClose, ivRecallNext, ivRecallPre, ivVideoPlay, liveWindow,
          llBottomAction, llEditContainer, previewView, timelineLayout, rlEditParent, rlTop,
          rlTopHead, rlVideo, rvItems, touchScaleView, tvCurrentTime, tvCurrentTotal, tvRecordText,
          tvSplit, viewCenterPosition);
    }
    // Turns the numeric ID into its package:type/name form for the message, e.g.
    // com.aldatro.video:id/btn_output.
    String missingId = rootView.getResources().getResourceName(id);
    // No instance is ever built with a null field: the only way out of the failed block is this
    // exception, carrying the resolved ID name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
