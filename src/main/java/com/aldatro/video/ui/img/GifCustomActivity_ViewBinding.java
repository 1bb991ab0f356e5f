/*
 * Wires GifCustomActivity's eleven view fields to its layout: the constructor finds each one by id
 * under the given root and assigns it, and unbind sets all of them back to null.
 */
package com.aldatro.video.ui.img;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.meicam.sdk.NvsLiveWindowExt;
import com.warkiz.widget.IndicatorSeekBar;

public class GifCustomActivity_ViewBinding implements Unbinder {

  /**
   * Set in the constructor and nulled by the first unbind; a null value marks the binding as
   * already cleared.
   */
  private GifCustomActivity target;

  @UiThread
  public GifCustomActivity_ViewBinding(final GifCustomActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id, or a view of another type, raises an error whose
    // message names the field.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.btnCrop = Utils.findRequiredViewAsType(source, R.id.btn_crop, "field 'btnCrop'", TextView.class);
    // The streaming SDK surface that the activity's player renders into.
    target.liveWindow = Utils.findRequiredViewAsType(source, R.id.live_window_video, "field 'liveWindow'", NvsLiveWindowExt.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
    target.ivVideoPlay = Utils.findRequiredViewAsType(source, R.id.iv_video_play, "field 'ivVideoPlay'", ImageView.class);
    target.sizeTextView = Utils.findRequiredViewAsType(source, R.id.sizeTextView, "field 'sizeTextView'", TextView.class);
    target.rateTextView = Utils.findRequiredViewAsType(source, R.id.rateTextView, "field 'rateTextView'", TextView.class);
    target.rateSeekBar = Utils.findRequiredViewAsType(source, R.id.rateSeekBar, "field 'rateSeekBar'", IndicatorSeekBar.class);
    target.fpsSeekBar = Utils.findRequiredViewAsType(source, R.id.fpsSeekBar, "field 'fpsSeekBar'", IndicatorSeekBar.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.actionButton, "field 'actionButton'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GifCustomActivity target = this.target;
    // Calling unbind twice throws, because the first call already nulled target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Clearing the fields drops the activity's references to the views so they are not kept alive
    // through it.
    target.ivClose = null;
    target.btnCrop = null;
    target.liveWindow = null;
    target.rlMainVideo = null;
    target.rlVideo = null;
    target.ivVideoPlay = null;
    target.sizeTextView = null;
    target.rateTextView = null;
    target.rateSeekBar = null;
    target.fpsSeekBar = null;
    target.actionButton = null;
  }
}
