/*
 * Connects MosaicActivity's view fields to the views under a given root by id, and routes clicks
 * on six of them to onViewClick. The constructor looks up each view, checks its type and assigns
 * the field; each clickable view is also kept in a field of its own. unbind nulls every field and
 * removes those click listeners, and may run only once.
 */
package com.aldatro.video.ui.editor.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansosdk.videoeditor.LSOEditPlayer;
import com.aldatro.video.R;
import com.aldatro.video.widget.dragview.CropView;
import com.aldatro.video.widget.MosaicView;

/**
 * Holds the activity until unbind; a non-null value marks the bindings as live.
 */
public class MosaicActivity_ViewBinding implements Unbinder {
  private MosaicActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener after the activity's field is
   * cleared.
   */
  private View ivCloseView;

  private View btnOutputView;

  private View ivVideoPlayView;

  private View addMosaicView;

  private View ivDeleteView;

  private View ivSizeView;

  @UiThread
  public MosaicActivity_ViewBinding(MosaicActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, and appears in the exception if the id is
    // absent.
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // DebouncingOnClickListener ignores clicks that land before it re-enables itself on the main
    // thread, so near-simultaneous taps reach onViewClick once; all six share that handler, which
    // tells them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOutput, "field 'btnOutput' and method 'onViewClick'");
    target.btnOutput = Utils.castView(view, R.id.btnOutput, "field 'btnOutput'", Button.class);
    btnOutputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Views with no click handler need only a lookup and a type check, done in one call.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", RelativeLayout.class);
    target.concatCompView = Utils.findRequiredViewAsType(source, R.id.concatCompView, "field 'concatCompView'", LSOEditPlayer.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rlMainVideo, "field 'rlMainVideo'", RelativeLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tvCurrentTotal, "field 'tvCurrentTotal'", TextView.class);
    target.tvSplit = Utils.findRequiredViewAsType(source, R.id.tvSplit, "field 'tvSplit'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivVideoPlay, "field 'ivVideoPlay' and method 'onViewClick'");
    target.ivVideoPlay = Utils.castView(view, R.id.ivVideoPlay, "field 'ivVideoPlay'", ImageView.class);
    ivVideoPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addMosaic, "field 'addMosaic' and method 'onViewClick'");
    target.addMosaic = Utils.castView(view, R.id.addMosaic, "field 'addMosaic'", TextView.class);
    addMosaicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.llCenterBitmap = Utils.findRequiredViewAsType(source, R.id.llCenterBitmap, "field 'llCenterBitmap'", LinearLayout.class);
    target.llCenterMusic = Utils.findRequiredViewAsType(source, R.id.llCenterMusic, "field 'llCenterMusic'", LinearLayout.class);
    target.rlAllImgs = Utils.findRequiredViewAsType(source, R.id.rlAllImgs, "field 'rlAllImgs'", RelativeLayout.class);
    target.rlMusicContent = Utils.findRequiredViewAsType(source, R.id.rlMusicContent, "field 'rlMusicContent'", HorizontalScrollView.class);
    target.rlClipContainer = Utils.findRequiredViewAsType(source, R.id.rlClipContainer, "field 'rlClipContainer'", ViewGroup.class);
    target.rlCenterParent = Utils.findRequiredViewAsType(source, R.id.rlCenterParent, "field 'rlCenterParent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete' and method 'onViewClick'");
    target.ivDelete = Utils.castView(view, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
    ivDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.cropView = Utils.findRequiredViewAsType(source, R.id.cropView, "field 'cropView'", CropView.class);
    target.mosaicView = Utils.findRequiredViewAsType(source, R.id.mosaicView, "field 'mosaicView'", MosaicView.class);
    target.rbShowRect = Utils.findRequiredViewAsType(source, R.id.rb_show_rect, "field 'rbShowRect'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.ivSize, "field 'ivSize' and method 'onViewClick'");
    target.ivSize = Utils.castView(view, R.id.ivSize, "field 'ivSize'", ImageView.class);
    ivSizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MosaicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated call fail before anything else is touched.
    this.target = null;

    // Once unbound, every view field of the activity reads null, and the activity no longer holds
    // its views.
    target.ivClose = null;
    target.btnOutput = null;
    target.videoView = null;
    target.concatCompView = null;
    target.rlMainVideo = null;
    target.tvCurrentTotal = null;
    target.tvSplit = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.addMosaic = null;
    target.llCenterBitmap = null;
    target.llCenterMusic = null;
    target.rlAllImgs = null;
    target.rlMusicContent = null;
    target.rlClipContainer = null;
    target.rlCenterParent = null;
    target.ivDelete = null;
    target.cropView = null;
    target.mosaicView = null;
    target.rbShowRect = null;
    target.ivSize = null;
    target.bannerContainer = null;

    // Listeners are removed through the kept views, since the activity's fields are already null.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    btnOutputView.setOnClickListener(null);
    btnOutputView = null;
    ivVideoPlayView.setOnClickListener(null);
    ivVideoPlayView = null;
    addMosaicView.setOnClickListener(null);
    addMosaicView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    ivSizeView.setOnClickListener(null);
    ivSizeView = null;
  }
}
