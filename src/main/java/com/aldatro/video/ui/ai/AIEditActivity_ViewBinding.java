/*
 * Wires an AIEditActivity to its layout: the constructor looks up each view under the root, stores
 * it in the activity's fields, and sends clicks on close, OK, play and an optional clickable view
 * to the single onViewClick handler. Views that get listeners are also kept here so unbind can
 * detach them. unbind may run only once; a second call throws.
 */
package com.aldatro.video.ui.ai;

import android.view.View;
import android.widget.EditText;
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

public class AIEditActivity_ViewBinding implements Unbinder {
  private AIEditActivity target;

  private View ivOkView;

  private View ivCloseView;

  private View ivVideoPlayView;

  private View clickView;

  @UiThread
  public AIEditActivity_ViewBinding(final AIEditActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is absent, so a layout missing ll_board fails at bind
    // time instead of leaving a null field.
    target.llBoard = Utils.findRequiredView(source, R.id.ll_board, "field 'llBoard'");
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = view;
    ivCloseView = view;
    // The anonymous listener captures the final target, which keeps the activity reachable until
    // unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    // Optional lookup: rvChatItems stays null when the layout lacks rv_chat_items, so callers must
    // check it before use.
    target.rvChatItems = Utils.findOptionalViewAsType(source, R.id.rv_chat_items, "field 'rvChatItems'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_ok, "field 'ivOk' and method 'onViewClick'");
    target.ivOk = view;
    ivOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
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
    // This view is not stored on the activity and may be missing, hence the null check before
    // attaching the listener.
    view = Utils.findOptionalViewAsType(source, R.id.clickable_view, "method 'onViewClick'", View.class);
    clickView = view;
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClick(v);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    AIEditActivity target = this.target;
    // Guards against a second unbind, which is detected because this.target is nulled on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBoard = null;
    target.ivClose = null;
    target.etContent = null;
    target.rvChatItems = null;
    target.ivOk = null;
    target.rlVideo = null;
    target.tvCurrentTime = null;
    target.tvTotalTime = null;
    target.ivVideoPlay = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    ivOkView.setOnClickListener(null);
    ivOkView = null;
    ivVideoPlayView.setOnClickListener(null);
    ivVideoPlayView = null;
    // Mirrors the constructor's null check, since the optional view may never have been found.
    if (clickView != null) {
      clickView.setOnClickListener(null);
    }
    clickView = null;
  }
}
