/*
 * Connects PagTemplateActivity's view fields to the layout and wires five clickable views to its
 * onViewClicked method. Each field is filled by a required lookup, so a missing ID or mismatched
 * type throws while the constructor runs, and the activity must declare every field with a
 * compatible type. The clickable views share one handler, so onViewClicked has to tell them apart
 * by the view it is given. unbind reverses everything: it nulls the activity's fields, detaches
 * the click listeners, and forbids a second call.
 */
package com.aldatro.video.ui.template;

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

import com.aldatro.video.R;
import com.aldatro.video.widget.sign.MoveLayout;
import com.meicam.sdk.NvsLiveWindow;
import com.wang.avi.AVLoadingIndicatorView;

public class PagTemplateActivity_ViewBinding implements Unbinder {
  private PagTemplateActivity target;

  /**
   * Each clickable view is kept here only so unbind can remove its listener later.
   */
  private View ivCloseView;

  private View btnOutputView;

  private View ivVideoPlayView;

  private View tvSelectedAllView;

  private View ivSuggestionView;

  @UiThread
  public PagTemplateActivity_ViewBinding(PagTemplateActivity target, View source) {
    this.target = target;

    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", FrameLayout.class);
    View view;
    // For clickable views the raw view is found first, so the same instance can be cast into the
    // field, stored for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onViewClicked'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // DebouncingOnClickListener drops clicks that come in quick succession before forwarding to
    // doClick, so rapid double taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The output button, play button, select-all text and suggestion icon below use the same find,
    // cast, store and listen steps as the close icon.
    view = Utils.findRequiredView(source, R.id.btnOutput, "field 'btnOutput' and method 'onViewClicked'");
    target.btnOutput = Utils.castView(view, R.id.btnOutput, "field 'btnOutput'", Button.class);
    btnOutputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ivAdClose = Utils.findRequiredViewAsType(source, R.id.ivAdClose, "field 'ivAdClose'", ImageView.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rlMainVideo, "field 'rlMainVideo'", RelativeLayout.class);
    target.rvImgs = Utils.findRequiredViewAsType(source, R.id.rvImgs, "field 'rvImgs'", RecyclerView.class);
    target.rvTexts = Utils.findRequiredViewAsType(source, R.id.rvTexts, "field 'rvTexts'", RecyclerView.class);
    target.rlBottomActionSame = Utils.findRequiredViewAsType(source, R.id.rlBottomActionSame, "field 'rlBottomActionSame'", RecyclerView.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.llBottom, "field 'llBottom'", LinearLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tvCurrentTotal, "field 'tvCurrentTotal'", TextView.class);
    target.tvSplit = Utils.findRequiredViewAsType(source, R.id.tvSplit, "field 'tvSplit'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivVideoPlay, "field 'ivVideoPlay' and method 'onViewClicked'");
    target.ivVideoPlay = Utils.castView(view, R.id.ivVideoPlay, "field 'ivVideoPlay'", ImageView.class);
    ivVideoPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelectedAll, "field 'tvSelectedAll' and method 'onViewClicked'");
    target.tvSelectedAll = Utils.castView(view, R.id.tvSelectedAll, "field 'tvSelectedAll'", TextView.class);
    tvSelectedAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.avLoading = Utils.findRequiredViewAsType(source, R.id.avLoading, "field 'avLoading'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.ivSuggestion, "field 'ivSuggestion' and method 'onViewClicked'");
    target.ivSuggestion = Utils.castView(view, R.id.ivSuggestion, "field 'ivSuggestion'", ImageView.class);
    ivSuggestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    target.rlFuncPics = Utils.findRequiredViewAsType(source, R.id.rlFuncPics, "field 'rlFuncPics'", RelativeLayout.class);
    target.viewCenterPosition = Utils.findRequiredView(source, R.id.viewCenterPosition, "field 'viewCenterPosition'");
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.ivAdd, "field 'ivAdd'", ImageView.class);
    target.mPreviewView = Utils.findRequiredViewAsType(source, R.id.mPreviewView, "field 'mPreviewView'", RelativeLayout.class);
    target.rlBottomAction = Utils.findRequiredViewAsType(source, R.id.rlBottomAction, "field 'rlBottomAction'", RecyclerView.class);
    target.llEditContainer = Utils.findRequiredViewAsType(source, R.id.llEditContainer, "field 'llEditContainer'", LinearLayout.class);
    target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rlEditParent, "field 'rlEditParent'", RelativeLayout.class);
    target.rlFuncVideo = Utils.findRequiredViewAsType(source, R.id.rlFuncVideo, "field 'rlFuncVideo'", RelativeLayout.class);
    target.ivClip = Utils.findRequiredViewAsType(source, R.id.ivClip, "field 'ivClip'", ImageView.class);
    target.svgMoveLayout = Utils.findRequiredViewAsType(source, R.id.svgMoveLayout, "field 'svgMoveLayout'", MoveLayout.class);
    // This lookup needs the view with ID mLiveWindow to be a NvsLiveWindow or a subclass of it, or
    // construction fails.
    target.mLiveWindow = Utils.findRequiredViewAsType(source, R.id.mLiveWindow, "field 'mLiveWindow'", NvsLiveWindow.class);
    target.clipLayout = Utils.findRequiredViewAsType(source, R.id.clipLayout, "field 'clipLayout'", RelativeLayout.class);
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rlVideo, "field 'rlVideo'", RelativeLayout.class);
    target.ivText = Utils.findRequiredViewAsType(source, R.id.ivText, "field 'ivText'", ImageView.class);
    target.rlFuncText = Utils.findRequiredViewAsType(source, R.id.rlFuncText, "field 'rlFuncText'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PagTemplateActivity target = this.target;
    // The check runs before anything is cleared, so a repeated unbind throws without touching the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point every bound field on the activity is null, and any code that still reads
    // them after teardown gets null.
    target.bannerContainer = null;
    target.ivClose = null;
    target.btnOutput = null;
    target.ivAdClose = null;
    target.rlMainVideo = null;
    target.rvImgs = null;
    target.rvTexts = null;
    target.rlBottomActionSame = null;
    target.llBottom = null;
    target.tvCurrentTotal = null;
    target.tvSplit = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.tvSelectedAll = null;
    target.avLoading = null;
    target.ivSuggestion = null;
    target.tvTotal = null;
    target.tvTips = null;
    target.rlFuncPics = null;
    target.viewCenterPosition = null;
    target.ivAdd = null;
    target.mPreviewView = null;
    target.rlBottomAction = null;
    target.llEditContainer = null;
    target.rlEditParent = null;
    target.rlFuncVideo = null;
    target.ivClip = null;
    target.svgMoveLayout = null;
    target.mLiveWindow = null;
    target.clipLayout = null;
    target.rlVideo = null;
    target.ivText = null;
    target.rlFuncText = null;

    // Removing the listeners drops the anonymous handlers that hold the activity; the stored views
    // are then released as well.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    btnOutputView.setOnClickListener(null);
    btnOutputView = null;
    ivVideoPlayView.setOnClickListener(null);
    ivVideoPlayView = null;
    tvSelectedAllView.setOnClickListener(null);
    tvSelectedAllView = null;
    ivSuggestionView.setOnClickListener(null);
    ivSuggestionView = null;
  }
}
