/*
 * Binds the activity_sign layout, rooted at a LinearLayout, to one holder with 25 typed child
 * references. Two of them, rlPainShade and rlPainShade2, are not views but bindings for nested
 * layouts. bind finds each container by id and passes it to that layout's own bind, and any
 * exception from that call leaves this bind unchanged. Lookups run in field order, and the first
 * missing id ends the block and is named in a NullPointerException. When every lookup succeeds,
 * all results go to the private constructor in the same order.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.aldatro.video.widget.ResizableImageView;
import com.aldatro.video.widget.sign.LinePathView;
import com.aldatro.video.widget.sign.MoveLayout;
import com.widget.BubbleSeekBar;

public final class ActivitySignBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final Button btnOutput;

  @NonNull
  public final BubbleSeekBar bubbleSeekBar;

  @NonNull
  public final ImageView ivAdClose;

  @NonNull
  public final ImageView ivClean;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ResizableImageView ivSignBg;

  @NonNull
  public final LinePathView linePath;

  @NonNull
  public final LinearLayout llPaintParams;

  @NonNull
  public final LinearLayout llTopSeekbar;

  @NonNull
  public final MoveLayout moveLayout;

  @NonNull
  public final PagerTabStrip pagerTabStrip;

  @NonNull
  public final RadioButton rbDuration;

  @NonNull
  public final RadioButton rbImgs;

  @NonNull
  public final RadioButton rbRemove;

  /**
   * Held as an ImageView although its name matches the radio buttons; bind casts the view at
   * rb_show_rect to ImageView, so only an ImageView or subclass passes.
   */
  @NonNull
  public final ImageView rbShowRect;

  @NonNull
  public final RadioGroup rgFunction;

  @NonNull
  public final RelativeLayout rlClipContainer;

  @NonNull
  public final RecyclerView rlColors;

  @NonNull
  public final RelativeLayout rlMainVideo;

  /**
   * Stores the nested layout's binding object built in bind, not the container view that was found
   * by id.
   */
  @NonNull
  public final LayoutSignPaintShadeBinding rlPainShade;

  @NonNull
  public final LayoutSignPaintShade2Binding rlPainShade2;

  @NonNull
  public final RelativeLayout rlSignBgs;

  @NonNull
  public final RelativeLayout videoView;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Argument order in bind's final call must match this list; several parameters share a type
   * (four ImageView, four RelativeLayout, three RadioButton), so a swap compiles but misbinds
   * fields.
   */
  private ActivitySignBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull Button btnOutput,
      @NonNull BubbleSeekBar bubbleSeekBar, @NonNull ImageView ivAdClose, @NonNull ImageView ivClean,
      @NonNull ImageView ivClose, @NonNull ResizableImageView ivSignBg,
      @NonNull LinePathView linePath, @NonNull LinearLayout llPaintParams,
      @NonNull LinearLayout llTopSeekbar, @NonNull MoveLayout moveLayout,
      @NonNull PagerTabStrip pagerTabStrip, @NonNull RadioButton rbDuration,
      @NonNull RadioButton rbImgs, @NonNull RadioButton rbRemove, @NonNull ImageView rbShowRect,
      @NonNull RadioGroup rgFunction, @NonNull RelativeLayout rlClipContainer,
      @NonNull RecyclerView rlColors, @NonNull RelativeLayout rlMainVideo,
      @NonNull LayoutSignPaintShadeBinding rlPainShade,
      @NonNull LayoutSignPaintShade2Binding rlPainShade2, @NonNull RelativeLayout rlSignBgs,
      @NonNull RelativeLayout videoView, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnOutput = btnOutput;
    this.bubbleSeekBar = bubbleSeekBar;
    this.ivAdClose = ivAdClose;
    this.ivClean = ivClean;
    this.ivClose = ivClose;
    this.ivSignBg = ivSignBg;
    this.linePath = linePath;
    this.llPaintParams = llPaintParams;
    this.llTopSeekbar = llTopSeekbar;
    this.moveLayout = moveLayout;
    this.pagerTabStrip = pagerTabStrip;
    this.rbDuration = rbDuration;
    this.rbImgs = rbImgs;
    this.rbRemove = rbRemove;
    this.rbShowRect = rbShowRect;
    this.rgFunction = rgFunction;
    this.rlClipContainer = rlClipContainer;
    this.rlColors = rlColors;
    this.rlMainVideo = rlMainVideo;
    this.rlPainShade = rlPainShade;
    this.rlPainShade2 = rlPainShade2;
    this.rlSignBgs = rlSignBgs;
    this.videoView = videoView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps parent only as the source of LayoutParams; the
    // manual addView below requires parent to be non-null when the flag is true.
    View root = inflater.inflate(R.layout.activity_sign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // First of 25 lookups; a null at any step jumps straight to the error with id still holding
      // the id that failed.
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

      // The assignment casts to the BubbleSeekBar class from com.widget, so a different seek bar
      // type at this id throws ClassCastException.
      id = R.id.bubbleSeekBar;
      BubbleSeekBar bubbleSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSeekBar == null) {
        break missingId;
      }

      id = R.id.iv_ad_close;
      ImageView ivAdClose = ViewBindings.findChildViewById(rootView, id);
      if (ivAdClose == null) {
        break missingId;
      }

      id = R.id.iv_clean;
      ImageView ivClean = ViewBindings.findChildViewById(rootView, id);
      if (ivClean == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // ResizableImageView, LinePathView and MoveLayout below are app widgets; each lookup only
      // passes if the view at that id is that class or a subclass.
      id = R.id.iv_sign_bg;
      ResizableImageView ivSignBg = ViewBindings.findChildViewById(rootView, id);
      if (ivSignBg == null) {
        break missingId;
      }

      id = R.id.linePath;
      LinePathView linePath = ViewBindings.findChildViewById(rootView, id);
      if (linePath == null) {
        break missingId;
      }

      id = R.id.ll_paint_params;
      LinearLayout llPaintParams = ViewBindings.findChildViewById(rootView, id);
      if (llPaintParams == null) {
        break missingId;
      }

      id = R.id.ll_top_seekbar;
      LinearLayout llTopSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (llTopSeekbar == null) {
        break missingId;
      }

      id = R.id.moveLayout;
      MoveLayout moveLayout = ViewBindings.findChildViewById(rootView, id);
      if (moveLayout == null) {
        break missingId;
      }

      id = R.id.pagerTabStrip;
      PagerTabStrip pagerTabStrip = ViewBindings.findChildViewById(rootView, id);
      if (pagerTabStrip == null) {
        break missingId;
      }

      id = R.id.rb_duration;
      RadioButton rbDuration = ViewBindings.findChildViewById(rootView, id);
      if (rbDuration == null) {
        break missingId;
      }

      id = R.id.rb_imgs;
      RadioButton rbImgs = ViewBindings.findChildViewById(rootView, id);
      if (rbImgs == null) {
        break missingId;
      }

      id = R.id.rb_remove;
      RadioButton rbRemove = ViewBindings.findChildViewById(rootView, id);
      if (rbRemove == null) {
        break missingId;
      }

      id = R.id.rb_show_rect;
      ImageView rbShowRect = ViewBindings.findChildViewById(rootView, id);
      if (rbShowRect == null) {
        break missingId;
      }

      id = R.id.rg_function;
      RadioGroup rgFunction = ViewBindings.findChildViewById(rootView, id);
      if (rgFunction == null) {
        break missingId;
      }

      id = R.id.rl_clip_container;
      RelativeLayout rlClipContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlClipContainer == null) {
        break missingId;
      }

      id = R.id.rl_colors;
      RecyclerView rlColors = ViewBindings.findChildViewById(rootView, id);
      if (rlColors == null) {
        break missingId;
      }

      id = R.id.rl_main_video;
      RelativeLayout rlMainVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlMainVideo == null) {
        break missingId;
      }

      // Looked up as a plain View because the field keeps a binding; the null check comes before
      // the nested bind, so a missing container is reported here as rl_pain_shade.
      id = R.id.rl_pain_shade;
      View rlPainShade = ViewBindings.findChildViewById(rootView, id);
      if (rlPainShade == null) {
        break missingId;
      }
      // The nested bind takes the container as its own root; an exception it throws leaves this
      // method directly, bypassing the missingId break and the error below.
      LayoutSignPaintShadeBinding binding_rlPainShade = LayoutSignPaintShadeBinding.bind(rlPainShade);

      id = R.id.rl_pain_shade2;
      View rlPainShade2 = ViewBindings.findChildViewById(rootView, id);
      if (rlPainShade2 == null) {
        break missingId;
      }
      // Same pattern as rl_pain_shade; if this nested bind throws, the already built first nested
      // binding is dropped along with everything found so far.
      LayoutSignPaintShade2Binding binding_rlPainShade2 = LayoutSignPaintShade2Binding.bind(rlPainShade2);

      id = R.id.rl_sign_bgs;
      RelativeLayout rlSignBgs = ViewBindings.findChildViewById(rootView, id);
      if (rlSignBgs == null) {
        break missingId;
      }

      id = R.id.video_view;
      RelativeLayout videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Last lookup; past it, all 25 references exist.
      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast runs only after every lookup succeeded; a root other than LinearLayout
      // throws ClassCastException here.
      return new ActivitySignBinding((LinearLayout) rootView, bannerContainer, btnOutput,
          bubbleSeekBar, ivAdClose, ivClean, ivClose, ivSignBg, linePath, llPaintParams,
          llTopSeekbar, moveLayout, pagerTabStrip, rbDuration, rbImgs, rbRemove, rbShowRect,
          rgFunction, rlClipContainer, rlColors, rlMainVideo, binding_rlPainShade,
          binding_rlPainShade2, rlSignBgs, videoView, viewPager);
    }
    // Only reached by a break, so id names the first missing view, for example
    // package:id/banner_container when the first lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
