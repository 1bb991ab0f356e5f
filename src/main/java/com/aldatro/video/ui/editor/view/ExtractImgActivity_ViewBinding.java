/*
 * ButterKnife binding for ExtractImgActivity: the constructor finds every annotated view in the
 * source tree, casts it to its field type and assigns it to the activity. The five views named in
 * @OnClick each get a DebouncingOnClickListener that calls onViewClick, and those views are also
 * kept in fields here so unbind can detach the listeners later. Unbinding clears the activity's
 * view fields and the listeners, and may run only once per binding.
 */
package com.aldatro.video.ui.editor.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.timeline.TouchScaleView;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.meicam.sdk.NvsLiveWindowExt;

public class ExtractImgActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already cleared.
   */
  private ExtractImgActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view; the other four view fields
   * below serve the same purpose.
   */
  private View viewIvClose;

  private View viewBtnOutput;

  private View viewIvVideoPlay;

  private View viewLlPuzzleImg;

  private View viewBtnTrack;

  /**
   * Each findRequired call fails with an exception naming the field when the id is missing or has
   * the wrong type, so the layout must contain every bound view.
   */
  @UiThread
  public ExtractImgActivity_ViewBinding(final ExtractImgActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    // The debouncing listener drops rapid repeat clicks before forwarding the click to
    // onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOutput, "field 'btnOutput' and method 'onViewClick'");
    target.btnOutput = Utils.castView(view, R.id.btnOutput, "field 'btnOutput'", Button.class);
    viewBtnOutput = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
    target.liveWindow = Utils.findRequiredViewAsType(source, R.id.live_window, "field 'liveWindow'", NvsLiveWindowExt.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tv_current_total, "field 'tvCurrentTotal'", TextView.class);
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
    target.mPreviewView = Utils.findRequiredView(source, R.id.preview_view, "field 'mPreviewView'");
    target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rl_edit_parent, "field 'rlEditParent'", RelativeLayout.class);
    target.rlContentItems = Utils.findRequiredViewAsType(source, R.id.rl_content_items, "field 'rlContentItems'", ObservableScrollView.class);
    target.rlContentPreviewItems = Utils.findRequiredViewAsType(source, R.id.rl_content_preview_items, "field 'rlContentPreviewItems'", ObservableScrollView.class);
    target.mTimeLineEditorLayout = Utils.findRequiredViewAsType(source, R.id.timeline_canvas, "field 'mTimeLineEditorLayout'", TimelineEditorLayout.class);
    target.touchScaleView = Utils.findRequiredViewAsType(source, R.id.touch_scale_view, "field 'touchScaleView'", TouchScaleView.class);
    // llPuzzleImg and btnTrack are declared as plain View, so they are assigned without a cast.
    view = Utils.findRequiredView(source, R.id.llPuzzleImg, "field 'llPuzzleImg' and method 'onViewClick'");
    target.llPuzzleImg = view;
    viewLlPuzzleImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rvItems = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvItems'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnTrack, "field 'btnTrack' and method 'onViewClick'");
    target.btnTrack = view;
    viewBtnTrack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  /**
   * Nulls each bound field on the activity, then detaches each click listener so the views stop
   * holding references to the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    ExtractImgActivity target = this.target;
    // A second call throws instead of silently clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.btnOutput = null;
    target.rlMainVideo = null;
    target.rlVideo = null;
    target.liveWindow = null;
    target.bannerContainer = null;
    target.tvCurrentTotal = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.mPreviewView = null;
    target.rlEditParent = null;
    target.rlContentItems = null;
    target.rlContentPreviewItems = null;
    target.mTimeLineEditorLayout = null;
    target.touchScaleView = null;
    target.llPuzzleImg = null;
    target.rvItems = null;
    target.btnTrack = null;

    // The stored view references are used here because the activity's fields were already nulled
    // above.
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewBtnOutput.setOnClickListener(null);
    viewBtnOutput = null;
    viewIvVideoPlay.setOnClickListener(null);
    viewIvVideoPlay = null;
    viewLlPuzzleImg.setOnClickListener(null);
    viewLlPuzzleImg = null;
    viewBtnTrack.setOnClickListener(null);
    viewBtnTrack = null;
  }
}
