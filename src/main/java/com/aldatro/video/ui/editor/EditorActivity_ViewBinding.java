/*
 * Binds EditorActivity's views from its inflated layout into the activity's fields and forwards
 * clicks on four views to onViewClick. These are the output button, the play toggle, the add
 * button and the suggestion view. unbind nulls every bound field and then detaches those four
 * listeners through references kept here. All lookups are required: a missing id, or a view that
 * cannot be cast to the requested type, throws an IllegalStateException that quotes the field
 * description. The constructor therefore runs on the UI thread, only after the editor layout has
 * been set on source.
 */
package com.aldatro.video.ui.editor;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.aldatro.video.R;
import com.aldatro.video.widget.sign.MoveLayout;

public class EditorActivity_ViewBinding implements Unbinder {
  /**
   * Activity being populated; nulled in unbind so that a repeated unbind call is rejected.
   */
  private EditorActivity target;

  /**
   * Stored only so unbind can clear this view's click listener; the next three fields serve the
   * same purpose.
   */
  private View viewBtnOutput;

  private View viewIvVideoPlay;

  private View viewIvAdd;

  private View viewIvSuggestion;

  @UiThread
  public EditorActivity_ViewBinding(final EditorActivity target, View source) {
    this.target = target;

    View view;
    // The back image in the title bar gets a field only, with no click forwarding; the activity
    // attaches any handler itself.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.title_bar_back, "field 'ivClose'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClick'");
    target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'", Button.class);
    viewBtnOutput = view;
    // A debouncing listener so repeated fast taps on the output button reach onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", RelativeLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tv_current_total, "field 'tvCurrentTotal'", TextView.class);
    target.tvSplit = Utils.findRequiredViewAsType(source, R.id.tv_split, "field 'tvSplit'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_video_play, "field 'ivVideoPlay' and method 'onViewClick'");
    target.ivVideoPlay = Utils.castView(view, R.id.iv_video_play, "field 'ivVideoPlay'", ImageView.class);
    viewIvVideoPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.ivVideoBack = Utils.findRequiredViewAsType(source, R.id.iv_video_back, "field 'ivVideoBack'", ImageView.class);
    // Fetched without a type argument, so the field holds it as a plain View.
    target.viewCenterPosition = Utils.findRequiredView(source, R.id.view_center_position, "field 'viewCenterPosition'");
    target.mPreviewView = Utils.findRequiredViewAsType(source, R.id.rl_preview, "field 'mPreviewView'", RelativeLayout.class);
    target.rlBottomAction = Utils.findRequiredViewAsType(source, R.id.rl_bottom_action, "field 'rlBottomAction'", RecyclerView.class);
    target.llEditContainer = Utils.findRequiredViewAsType(source, R.id.ll_edit_container, "field 'llEditContainer'", LinearLayout.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
    // The player is fetched with its concrete LSOEditPlayer type, so a layout placing a different
    // view under this id fails here at bind time rather than later.
    target.concatCompView = Utils.findRequiredViewAsType(source, R.id.concat_comp_view, "field 'concatCompView'", LSOEditPlayer.class);
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'onViewClick'");
    target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    viewIvAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rl_edit_parent, "field 'rlEditParent'", RelativeLayout.class);
    // The ad view is bound like any other view; loading an ad is left to the activity.
    target.bottomAdView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'bottomAdView'", AdView.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_suggestion, "field 'ivSuggestion' and method 'onViewClick'");
    // Assigned without a cast, so any view type under this id is accepted and stored as a View.
    target.ivSuggestion = view;
    viewIvSuggestion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.clipLayout = Utils.findRequiredViewAsType(source, R.id.clipLayout, "field 'clipLayout'", RelativeLayout.class);
    target.svgMoveLayout = Utils.findRequiredViewAsType(source, R.id.svgMoveLayout, "field 'svgMoveLayout'", MoveLayout.class);
    target.iv_clip = Utils.findRequiredViewAsType(source, R.id.iv_clip, "field 'iv_clip'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorActivity target = this.target;
    // Reading target into a local and nulling the field first makes a second unbind call throw,
    // instead of touching already-cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.btnOutput = null;
    target.videoView = null;
    target.tvCurrentTotal = null;
    target.tvSplit = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.ivVideoBack = null;
    target.viewCenterPosition = null;
    target.mPreviewView = null;
    target.rlBottomAction = null;
    target.llEditContainer = null;
    target.rlMainVideo = null;
    target.concatCompView = null;
    target.ivAdd = null;
    target.rlEditParent = null;
    target.bottomAdView = null;
    target.bannerContainer = null;
    target.llBottom = null;
    target.ivSuggestion = null;
    target.clipLayout = null;
    target.svgMoveLayout = null;
    target.iv_clip = null;

    // Listeners capture the activity, so removing them releases it from these views. The stored
    // references are then dropped too.
    viewBtnOutput.setOnClickListener(null);
    viewBtnOutput = null;
    viewIvVideoPlay.setOnClickListener(null);
    viewIvVideoPlay = null;
    viewIvAdd.setOnClickListener(null);
    viewIvAdd = null;
    viewIvSuggestion.setOnClickListener(null);
    viewIvSuggestion = null;
  }
}
