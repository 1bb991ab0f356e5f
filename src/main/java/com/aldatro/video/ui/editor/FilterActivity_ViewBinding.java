/*
 * Binds FilterActivity's views from activity_filter into the activity's fields. Only two views
 * forward clicks to onViewClick: the output button and the play toggle. Everything else, including
 * the back image, the use-for-all checkbox and the filter list, is bound as a field, and the
 * activity attaches its own listeners. Every lookup is required, so a view missing from the layout
 * or of the wrong type throws an IllegalStateException that quotes the field description. This
 * must run on the UI thread after setContentView, as onCreate does through ButterKnife.bind.
 * unbind reverses the work once, nulling the fields and then detaching the two forwarded
 * listeners.
 */
package com.aldatro.video.ui.editor;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class FilterActivity_ViewBinding implements Unbinder {
  /**
   * Activity holding the bound fields; unbind nulls it, and a null value marks the bindings as
   * already cleared.
   */
  private FilterActivity target;

  /**
   * Kept only so unbind can remove the forwarded click listener after the activity's fields are
   * nulled; the next field does the same.
   */
  private View viewBtnOutput;

  private View viewIvVideoPlay;

  @UiThread
  public FilterActivity_ViewBinding(final FilterActivity target, View source) {
    this.target = target;

    View view;
    // Bound as a field only; FilterActivity.initViews sets its own listener that finishes the
    // screen.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.title_bar_back, "field 'ivClose'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClick'");
    target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'", Button.class);
    viewBtnOutput = view;
    // The debouncing listener drops repeated quick taps, so a double tap on output starts one
    // export.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", RelativeLayout.class);
    target.concatCompView = Utils.findRequiredViewAsType(source, R.id.concat_comp_view, "field 'concatCompView'", LSOEditPlayer.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tv_current_total, "field 'tvCurrentTotal'", TextView.class);
    target.tvSplit = Utils.findRequiredViewAsType(source, R.id.tv_split, "field 'tvSplit'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_video_play, "field 'ivVideoPlay' and method 'onViewClick'");
    target.ivVideoPlay = Utils.castView(view, R.id.iv_video_play, "field 'ivVideoPlay'", ImageView.class);
    viewIvVideoPlay = view;
    // Debounced like the output button, so a fast double tap toggles the playing flag once rather
    // than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.ivVideoBack = Utils.findRequiredViewAsType(source, R.id.iv_video_back, "field 'ivVideoBack'", ImageView.class);
    // Fetched without a type, so the field is a plain View; initViews raises its elevation on API
    // 21 and up.
    target.viewCenterPosition = Utils.findRequiredView(source, R.id.view_center_position, "field 'viewCenterPosition'");
    target.mPreviewView = Utils.findRequiredViewAsType(source, R.id.rl_preview, "field 'mPreviewView'", RelativeLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    target.llEditContainer = Utils.findRequiredViewAsType(source, R.id.ll_edit_container, "field 'llEditContainer'", LinearLayout.class);
    target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rl_edit_parent, "field 'rlEditParent'", RelativeLayout.class);
    // The checkbox must be a CheckBox, because the activity attaches a checked-change listener to
    // it.
    target.rbUseForAll = Utils.findRequiredViewAsType(source, R.id.rb_use_for_all, "field 'rbUseForAll'", CheckBox.class);
    // Filled later by setupFilterList with a horizontal layout manager and the filter name
    // adapter.
    target.rvFilter = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'rvFilter'", RecyclerView.class);
    target.bottomAdView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'bottomAdView'", AdView.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterActivity target = this.target;
    // Reading target into a local and nulling the field first makes a second unbind throw here
    // rather than repeat the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.btnOutput = null;
    target.videoView = null;
    target.concatCompView = null;
    target.rlMainVideo = null;
    target.tvCurrentTotal = null;
    target.tvSplit = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.ivVideoBack = null;
    target.viewCenterPosition = null;
    target.mPreviewView = null;
    target.llBottom = null;
    target.llEditContainer = null;
    target.rlEditParent = null;
    target.rbUseForAll = null;
    target.rvFilter = null;
    target.bottomAdView = null;
    target.bannerContainer = null;

    // The forwarded listeners capture the activity, so detaching them stops these views from
    // keeping it reachable once unbound.
    viewBtnOutput.setOnClickListener(null);
    viewBtnOutput = null;
    viewIvVideoPlay.setOnClickListener(null);
    viewIvVideoPlay = null;
  }
}
