/*
 * Connects RecordActivity's annotated view fields to views in a source view. The constructor looks
 * up each id, checks its type and assigns the field. unbind clears every field and the target, and
 * it may be called only once per binding.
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

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.widget.WaveView;

public class RecordActivity_ViewBinding implements Unbinder {
  private RecordActivity target;

  @UiThread
  public RecordActivity_ViewBinding(RecordActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType fails when the id is missing or the view has another
    // type. The quoted text names the field in that error.
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.btnOutput = Utils.findRequiredViewAsType(source, R.id.btn_output, "field 'btnOutput'", Button.class);
    target.audioView = Utils.findRequiredViewAsType(source, R.id.audioView, "field 'audioView'", WaveView.class);
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.ivRecord = Utils.findRequiredViewAsType(source, R.id.iv_record, "field 'ivRecord'", ImageView.class);
    target.ivRecordDoing = Utils.findRequiredViewAsType(source, R.id.iv_record_doing, "field 'ivRecordDoing'", ImageView.class);
    target.ivStart = Utils.findRequiredViewAsType(source, R.id.iv_start, "field 'ivStart'", ImageView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.rlRecord = Utils.findRequiredViewAsType(source, R.id.rl_record, "field 'rlRecord'", RelativeLayout.class);
    target.ivResume = Utils.findRequiredViewAsType(source, R.id.iv_resume, "field 'ivResume'", ImageView.class);
    target.ivCmp = Utils.findRequiredViewAsType(source, R.id.iv_cmp, "field 'ivCmp'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordActivity target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // After this, RecordActivity's view fields are null. The countdown callbacks check tvNum for
    // that.
    target.bannerContainer = null;
    target.ivClose = null;
    target.btnOutput = null;
    target.audioView = null;
    target.rlTop = null;
    target.tvTime = null;
    target.ivRecord = null;
    target.ivRecordDoing = null;
    target.ivStart = null;
    target.tvNum = null;
    target.rlRecord = null;
    target.ivResume = null;
    target.ivCmp = null;
  }
}
