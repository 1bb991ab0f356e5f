/*
 * Wires PicSelectFragment to its layout: the constructor finds six required views by resource id
 * and stores them in the fragment's fields. It also gives the three tab labels debounced click
 * listeners that call onViewClick, and keeps those three views so unbind can detach the listeners
 * after clearing the fields.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.luck.picture.lib.widget.RecyclerPreloadView;

public class PicSelectFragment_ViewBinding implements Unbinder {
  private PicSelectFragment target;

  private View tvAllView;

  private View tvVideoView;

  private View tvPicView;

  @UiThread
  public PicSelectFragment_ViewBinding(final PicSelectFragment target, View source) {
    this.target = target;

    View view;
    // The view is found once, cast to TextView for the field, and also kept for listener removal
    // in unbind.
    view = Utils.findRequiredView(source, 2131298441, "field 'tvAll' and method 'onViewClick'");
    target.tvAll = Utils.castView(view, 2131298441, "field 'tvAll'", TextView.class);
    tvAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    // rlTop is bound as a plain View, with no cast and no listener.
    target.rlTop = Utils.findRequiredView(source, 2131297954, "field 'rlTop'");
    view = Utils.findRequiredView(source, 2131298685, "field 'tvVideo' and method 'onViewClick'");
    target.tvVideo = Utils.castView(view, 2131298685, "field 'tvVideo'", TextView.class);
    tvVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, 2131298587, "field 'tvPic' and method 'onViewClick'");
    target.tvPic = Utils.castView(view, 2131298587, "field 'tvPic'", TextView.class);
    tvPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.mTvEmpty = Utils.findRequiredViewAsType(source, 2131298502, "field 'mTvEmpty'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, 2131297785, "field 'mRecyclerView'", RecyclerPreloadView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PicSelectFragment target = this.target;
    // unbind works only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAll = null;
    target.rlTop = null;
    target.tvVideo = null;
    target.tvPic = null;
    target.mTvEmpty = null;
    target.mRecyclerView = null;

    // The listeners capture the fragment, so removing them means the views no longer refer to it
    // after unbinding.
    tvAllView.setOnClickListener(null);
    tvAllView = null;
    tvVideoView.setOnClickListener(null);
    tvVideoView = null;
    tvPicView.setOnClickListener(null);
    tvPicView = null;
  }
}
