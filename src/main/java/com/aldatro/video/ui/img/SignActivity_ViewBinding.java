/*
 * Connects SignActivity's fields to views found by id under a source view, and wires three of them
 * to the activity's click handler; unbind undoes both. The constructor looks up each id, checks
 * the view's class and assigns the result to the matching activity field. The close, output and
 * clean views are also kept in this object's own fields because their listeners must be detached
 * later, while every other view is held only by the activity. unbind may be called once, and
 * afterwards every bound activity field is null.
 */
package com.aldatro.video.ui.img;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.widget.sign.LinePathView;
import com.aldatro.video.widget.sign.MoveLayout;
import com.widget.BubbleSeekBar;

public class SignActivity_ViewBinding implements Unbinder {
  private SignActivity target;

  /**
   * Kept only so unbind can detach the listener set on the close view; the activity's ivClose
   * field is cleared separately.
   */
  private View closeView;

  /**
   * Same role as closeView, for the output button.
   */
  private View outputView;

  /**
   * Same role as closeView, for the clean view.
   */
  private View cleanView;

  @UiThread
  public SignActivity_ViewBinding(final SignActivity target, View source) {
    this.target = target;

    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
    View view;
    // The view is fetched untyped first so one reference can take the listener and be stored in
    // closeView; castView then checks that it is an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    closeView = view;
    // DebouncingOnClickListener ignores further clicks until its posted reset runs on the main
    // thread, so a fast double tap reaches onViewClicked once; all three views route to that same
    // method and pass the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClicked'");
    target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'", Button.class);
    outputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivAdClose = Utils.findRequiredViewAsType(source, R.id.iv_ad_close, "field 'ivAdClose'", ImageView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", RelativeLayout.class);
    target.linePath = Utils.findRequiredViewAsType(source, R.id.line_path, "field 'linePath'", LinePathView.class);
    target.moveLayout = Utils.findRequiredViewAsType(source, R.id.ml_layout, "field 'moveLayout'", MoveLayout.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_clean, "field 'ivClean' and method 'onViewClicked'");
    target.ivClean = Utils.castView(view, R.id.iv_clean, "field 'ivClean'", ImageView.class);
    cleanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rbShowRect = Utils.findRequiredViewAsType(source, R.id.rb_show_rect, "field 'rbShowRect'", ImageView.class);
    target.ivSignBg = Utils.findRequiredViewAsType(source, R.id.iv_sign_bg, "field 'ivSignBg'", ImageView.class);
    target.rlClipContainer = Utils.findRequiredViewAsType(source, R.id.rl_clip_container, "field 'rlClipContainer'", RelativeLayout.class);
    target.rlSignBgs = Utils.findRequiredViewAsType(source, R.id.rl_sign_bgs, "field 'rlSignBgs'", RelativeLayout.class);
    target.pagerTabStrip = Utils.findRequiredViewAsType(source, R.id.pager_tab_strip, "field 'pagerTabStrip'", PagerTabStrip.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.llPaintParams = Utils.findRequiredViewAsType(source, R.id.ll_paint_params, "field 'llPaintParams'", LinearLayout.class);
    target.rlColors = Utils.findRequiredViewAsType(source, R.id.rl_colors, "field 'rlColors'", RecyclerView.class);
    target.bubbleSeekBar = Utils.findRequiredViewAsType(source, R.id.bubbleSeekBar, "field 'bubbleSeekBar'", BubbleSeekBar.class);
    target.llTopSeekbar = Utils.findRequiredViewAsType(source, R.id.ll_top_seekbar, "field 'llTopSeekbar'", LinearLayout.class);
    target.rbImgs = Utils.findRequiredViewAsType(source, R.id.rb_imgs, "field 'rbImgs'", RadioButton.class);
    target.rbRemove = Utils.findRequiredViewAsType(source, R.id.rb_remove, "field 'rbRemove'", RadioButton.class);
    target.rbDuration = Utils.findRequiredViewAsType(source, R.id.rb_duration, "field 'rbDuration'", RadioButton.class);
    target.rgFunction = Utils.findRequiredViewAsType(source, R.id.rg_function, "field 'rgFunction'", RadioGroup.class);
    target.rvColorsShade = Utils.findRequiredViewAsType(source, R.id.rv_colors_shade, "field 'rvColorsShade'", RecyclerView.class);
    target.bubbleSeekBarShadeRadius = Utils.findRequiredViewAsType(source, R.id.bubbleSeekBar_shade_radius, "field 'bubbleSeekBarShadeRadius'", BubbleSeekBar.class);
    target.bubbleSeekBarShadeX = Utils.findRequiredViewAsType(source, R.id.bubbleSeekBar_shade_x, "field 'bubbleSeekBarShadeX'", BubbleSeekBar.class);
    target.bubbleSeekBarShadeY = Utils.findRequiredViewAsType(source, R.id.bubbleSeekBar_shade_y, "field 'bubbleSeekBarShadeY'", BubbleSeekBar.class);
    // Bound as a plain View with no type check, so any view class at this id is accepted;
    // rlPainShade2 and vShadePreview below work the same way.
    target.rlPainShade = Utils.findRequiredView(source, R.id.rl_pain_shade, "field 'rlPainShade'");
    target.rlPainShade2 = Utils.findRequiredView(source, R.id.rl_pain_shade2, "field 'rlPainShade2'");
    target.circleShadeBg = Utils.findRequiredViewAsType(source, R.id.circle_shade_bg, "field 'circleShadeBg'", ImageView.class);
    target.lineShadeBg = Utils.findRequiredViewAsType(source, R.id.line_shade_bg, "field 'lineShadeBg'", ImageView.class);
    target.rvColorsShade2 = Utils.findRequiredViewAsType(source, R.id.rv_colors_shade2, "field 'rvColorsShade2'", RecyclerView.class);
    target.rlCircle = Utils.findRequiredViewAsType(source, R.id.rl_circle, "field 'rlCircle'", RelativeLayout.class);
    target.rlLine = Utils.findRequiredViewAsType(source, R.id.rl_line, "field 'rlLine'", RelativeLayout.class);
    target.vShadePreview = Utils.findRequiredView(source, R.id.view_shade, "field 'vShadePreview'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SignActivity target = this.target;
    // A second call finds target null and throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so the guard above still holds if a later
    // step throws.
    this.target = null;

    target.bannerContainer = null;
    target.ivClose = null;
    target.btnOutput = null;
    target.ivAdClose = null;
    target.videoView = null;
    target.linePath = null;
    target.moveLayout = null;
    target.rlMainVideo = null;
    target.ivClean = null;
    target.rbShowRect = null;
    target.ivSignBg = null;
    target.rlClipContainer = null;
    target.rlSignBgs = null;
    target.pagerTabStrip = null;
    target.viewPager = null;
    target.llPaintParams = null;
    target.rlColors = null;
    target.bubbleSeekBar = null;
    target.llTopSeekbar = null;
    target.rbImgs = null;
    target.rbRemove = null;
    target.rbDuration = null;
    target.rgFunction = null;
    target.rvColorsShade = null;
    target.bubbleSeekBarShadeRadius = null;
    target.bubbleSeekBarShadeX = null;
    target.bubbleSeekBarShadeY = null;
    target.rlPainShade = null;
    target.rlPainShade2 = null;
    target.circleShadeBg = null;
    target.lineShadeBg = null;
    target.rvColorsShade2 = null;
    target.rlCircle = null;
    target.rlLine = null;
    target.vShadePreview = null;

    // Removing the listeners drops the anonymous listeners that capture the activity, so these
    // views no longer reference it after unbind.
    closeView.setOnClickListener(null);
    closeView = null;
    outputView.setOnClickListener(null);
    outputView = null;
    cleanView.setOnClickListener(null);
    cleanView = null;
  }
}
