/*
 * Binds a LongImageVideoActivity to its layout: close and play controls plus one more view send
 * clicks to onViewClick, while the video container, time labels, cut and select labels and a
 * BubbleSeekBar are stored on the activity. Three of the looked-up views are optional and may be
 * left null, so the activity has to check tvCurrentTime, tv_cut and bsr_speed before use. unbind
 * nulls every field, removes all three click listeners, and throws if called again.
 */
package com.aldatro.video.ui.imagevideo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.widget.BubbleSeekBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class LongImageVideoActivity_ViewBinding implements Unbinder {
  private LongImageVideoActivity target;

  private View ivCloseView;

  private View ivVideoPlayView;

  private View clickView;

  @UiThread
  public LongImageVideoActivity_ViewBinding(final LongImageVideoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = view;
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
    // Returns null rather than throwing when tv_currentTime is absent from the layout.
    target.tvCurrentTime = Utils.findOptionalViewAsType(source, R.id.tv_currentTime, "field 'tvCurrentTime'", TextView.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_totalTime, "field 'tvTotalTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_video_play, "field 'ivVideoPlay' and method 'onViewClick'");
    target.ivVideoPlay = Utils.castView(view, R.id.iv_video_play, "field 'ivVideoPlay'", ImageView.class);
    ivVideoPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.tv_cut = Utils.findOptionalViewAsType(source, R.id.tv_cut, "field 'tv_cut'", TextView.class);
    target.tv_select = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tv_select'", TextView.class);
    target.bsr_speed = Utils.findOptionalViewAsType(source, R.id.bsr_speed, "field 'bsr_speed'", BubbleSeekBar.class);
    // This view is required, so a layout without it throws here; it is kept only locally for
    // listener removal and never stored on the activity.
    view = Utils.findRequiredView(source, 2131296574, "method 'onViewClick'");
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LongImageVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.rlVideo = null;
    target.tvCurrentTime = null;
    target.tvTotalTime = null;
    target.ivVideoPlay = null;
    target.tv_cut = null;
    target.tv_select = null;
    target.bsr_speed = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    ivVideoPlayView.setOnClickListener(null);
    ivVideoPlayView = null;
    // No null check is needed here because the constructor would already have thrown had this view
    // been missing.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
