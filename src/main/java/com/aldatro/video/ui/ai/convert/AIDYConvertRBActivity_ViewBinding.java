/*
 * Binds an AIDYConvertRBActivity to its layout: the URL field, item list and two text buttons are
 * looked up as required views and assigned to the activity. Taps on the convert and select-video
 * buttons both go to onViewClick, which must tell them apart by the view passed in. unbind clears
 * those fields and listeners and may be called only once.
 */
package com.aldatro.video.ui.ai.convert;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class AIDYConvertRBActivity_ViewBinding implements Unbinder {
  private AIDYConvertRBActivity target;

  /**
   * Kept apart from target.tvConvert so unbind can still detach the listener after the activity
   * field is nulled.
   */
  private View tvConvertView;

  private View tvSelectVideoView;

  @UiThread
  public AIDYConvertRBActivity_ViewBinding(final AIDYConvertRBActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_convert, "field 'tvConvert' and method 'onViewClick'");
    // castView checks that the found view is a TextView and throws with the description text if it
    // is not.
    target.tvConvert = Utils.castView(view, R.id.tv_convert, "field 'tvConvert'", TextView.class);
    tvConvertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.etUrl = Utils.findRequiredViewAsType(source, R.id.et_url, "field 'etUrl'", EditText.class);
    target.rv_items = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rv_items'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_select_video, "field 'tvSelectVideo' and method 'onViewClick'");
    target.tvSelectVideo = Utils.castView(view, R.id.tv_select_video, "field 'tvSelectVideo'", TextView.class);
    tvSelectVideoView = view;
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
    AIDYConvertRBActivity target = this.target;
    // A second unbind call lands here because this.target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvConvert = null;
    target.etUrl = null;
    target.rv_items = null;
    target.tvSelectVideo = null;

    tvConvertView.setOnClickListener(null);
    tvConvertView = null;
    tvSelectVideoView.setOnClickListener(null);
    tvSelectVideoView = null;
  }
}
