/*
 * Binds the music-album editing screen's layout to typed fields for twenty-one required child
 * views. These include a video preview surface, a tool tab group with four radio buttons, a seek
 * bar with time labels, and header and banner views. The inflate overloads build
 * R.layout.activity_music_album_layout and pass its root to bind. bind looks up every child by id
 * in a fixed order and constructs the binding only when all are present. The first absent view
 * stops the search and is reported by resource name in a NullPointerException.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.VipTipView;
import com.aldatro.video.widget.JYVideoRelativeLayout;
import com.pribelio.sdk.preview.VideoPreviewView;

public final class ActivityMusicAlbumLayoutBinding implements ViewBinding {
  /**
   * Holds the tree root that bind received, already cast to LinearLayout; getRoot hands back this
   * same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final TextView btnOutput;

  @NonNull
  public final ImageView ivAdClose;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivVideoPlay;

  /**
   * Typed as the SDK's VideoPreviewView, so the view carrying liveWindow in the layout must be
   * that class or a subclass, or the assignment in bind fails at runtime.
   */
  @NonNull
  public final VideoPreviewView liveWindow;

  @NonNull
  public final LinearLayout llDisplayView;

  @NonNull
  public final LinearLayout llRgContainer;

  /**
   * The four radio buttons are bound as separate fields, independent of rgTool, so code can reach
   * each one without searching the group.
   */
  @NonNull
  public final RadioButton rbMusic;

  @NonNull
  public final RadioButton rbSegment;

  @NonNull
  public final RadioButton rbTemplate;

  @NonNull
  public final RadioButton rbText;

  @NonNull
  public final RadioGroup rgTool;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final RelativeLayout rlMainVideo;

  @NonNull
  public final RelativeLayout rlTopHead;

  @NonNull
  public final JYVideoRelativeLayout rlVideo;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final VipTipView vipTipsView;

  /**
   * Every parameter is positional, and many share a type, such as four RadioButtons, three
   * RelativeLayouts and several TextViews. The compiler cannot catch a swapped pair, so the call
   * in bind must list arguments in exactly this order.
   */
  private ActivityMusicAlbumLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull TextView btnOutput,
      @NonNull ImageView ivAdClose, @NonNull ImageView ivClose, @NonNull ImageView ivVideoPlay,
      @NonNull VideoPreviewView liveWindow, @NonNull LinearLayout llDisplayView,
      @NonNull LinearLayout llRgContainer, @NonNull RadioButton rbMusic,
      @NonNull RadioButton rbSegment, @NonNull RadioButton rbTemplate, @NonNull RadioButton rbText,
      @NonNull RadioGroup rgTool, @NonNull RelativeLayout rlContainer,
      @NonNull RelativeLayout rlMainVideo, @NonNull RelativeLayout rlTopHead,
      @NonNull JYVideoRelativeLayout rlVideo, @NonNull SeekBar seekbar,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvTotalTime,
      @NonNull VipTipView vipTipsView) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnOutput = btnOutput;
    this.ivAdClose = ivAdClose;
    this.ivClose = ivClose;
    this.ivVideoPlay = ivVideoPlay;
    this.liveWindow = liveWindow;
    this.llDisplayView = llDisplayView;
    this.llRgContainer = llRgContainer;
    this.rbMusic = rbMusic;
    this.rbSegment = rbSegment;
    this.rbTemplate = rbTemplate;
    this.rbText = rbText;
    this.rgTool = rgTool;
    this.rlContainer = rlContainer;
    this.rlMainVideo = rlMainVideo;
    this.rlTopHead = rlTopHead;
    this.rlVideo = rlVideo;
    this.seekbar = seekbar;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
    this.vipTipsView = vipTipsView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMusicAlbumLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached binding; the caller is expected to attach getRoot itself, for example
    // through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMusicAlbumLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the value returned is the inflated root, which is what
    // bind expects.
    View root = inflater.inflate(R.layout.activity_music_album_layout, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null, so callers
      // wanting attachment must supply a container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMusicAlbumLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any null lookup jumps past the return with id left at the failing id. If the layout lacks
    // rb_segment, for example, id holds R.id.rb_segment when the block exits.
    missingId: {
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

      id = R.id.ll_display_view;
      LinearLayout llDisplayView = ViewBindings.findChildViewById(rootView, id);
      if (llDisplayView == null) {
        break missingId;
      }

      id = R.id.ll_rg_container;
      LinearLayout llRgContainer = ViewBindings.findChildViewById(rootView, id);
      if (llRgContainer == null) {
        break missingId;
      }

      // The radio buttons are searched from the root, not from inside rgTool. If an id occurs
      // twice in the tree, whichever view the search reaches first is the one bound.
      id = R.id.rb_music;
      RadioButton rbMusic = ViewBindings.findChildViewById(rootView, id);
      if (rbMusic == null) {
        break missingId;
      }

      id = R.id.rb_segment;
      RadioButton rbSegment = ViewBindings.findChildViewById(rootView, id);
      if (rbSegment == null) {
        break missingId;
      }

      id = R.id.rb_template;
      RadioButton rbTemplate = ViewBindings.findChildViewById(rootView, id);
      if (rbTemplate == null) {
        break missingId;
      }

      id = R.id.rb_text;
      RadioButton rbText = ViewBindings.findChildViewById(rootView, id);
      if (rbText == null) {
        break missingId;
      }

      id = R.id.rg_tool;
      RadioGroup rgTool = ViewBindings.findChildViewById(rootView, id);
      if (rgTool == null) {
        break missingId;
      }

      id = R.id.rl_container;
      RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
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

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // This is the last lookup; a layout missing only vipTipsView still fails, after the twenty
      // earlier lookups have succeeded.
      id = R.id.vipTipsView;
      VipTipView vipTipsView = ViewBindings.findChildViewById(rootView, id);
      if (vipTipsView == null) {
        break missingId;
      }

      // This line is reached only after all twenty-one children were found. The root must be a
      // LinearLayout, or the cast throws ClassCastException.
      return new ActivityMusicAlbumLayoutBinding((LinearLayout) rootView, bannerContainer, btnOutput,
          ivAdClose, ivClose, ivVideoPlay, liveWindow, llDisplayView, llRgContainer, rbMusic,
          rbSegment, rbTemplate, rbText, rgTool, rlContainer, rlMainVideo, rlTopHead, rlVideo,
          seekbar, tvCurrentTime, tvTotalTime, vipTipsView);
    }
    // Converts the failing id into its resource name, such as package:id/rb_segment, so the
    // exception text identifies which required view the inflated layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
