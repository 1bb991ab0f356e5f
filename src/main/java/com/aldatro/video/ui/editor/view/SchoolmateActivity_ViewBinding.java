/*
 * Connects SchoolmateActivity's annotated view fields to views found under a layout root and
 * routes clicks on six of those views to onViewClick. The constructor does every lookup and sets
 * up every listener at once. unbind nulls the fields and detaches the listeners, and it can
 * succeed only once per binding.
 */
package com.aldatro.video.ui.editor.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class SchoolmateActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private SchoolmateActivity target;

  /**
   * Each view given a click listener is kept here so unbind can detach it even after the target's
   * fields are nulled.
   */
  private View viewIvClose;

  private View viewBtnOutput;

  private View viewIvVideoPlay;

  private View viewAddImage;

  private View viewIvDelete;

  private View viewBtn1;

  /**
   * Every lookup is required: a missing id throws, and the quoted description names the field and
   * method in the message. Clickable views are found untyped, cast separately, then stored for
   * unbind.
   */
  @UiThread
  public SchoolmateActivity_ViewBinding(final SchoolmateActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap is not
    // handled twice. It forwards the clicked view to onViewClick, which switches on its id.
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
    // Views without click handling are found and cast in one step.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", RelativeLayout.class);
    target.concatCompView = Utils.findRequiredViewAsType(source, R.id.concatCompView, "field 'concatCompView'", LSOEditPlayer.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rlMainVideo, "field 'rlMainVideo'", RelativeLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tvCurrentTotal, "field 'tvCurrentTotal'", TextView.class);
    target.tvSplit = Utils.findRequiredViewAsType(source, R.id.tvSplit, "field 'tvSplit'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivVideoPlay, "field 'ivVideoPlay' and method 'onViewClick'");
    target.ivVideoPlay = Utils.castView(view, R.id.ivVideoPlay, "field 'ivVideoPlay'", ImageView.class);
    viewIvVideoPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.addImage, "field 'addImage' and method 'onViewClick'");
    target.addImage = Utils.castView(view, R.id.addImage, "field 'addImage'", TextView.class);
    viewAddImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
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
    viewIvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn1, "field 'btn1' and method 'onViewClick'");
    target.btn1 = Utils.castView(view, R.id.btn1, "field 'btn1'", Button.class);
    viewBtn1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.btn2 = Utils.findRequiredViewAsType(source, R.id.btn2, "field 'btn2'", Button.class);
    target.llDemo = Utils.findRequiredViewAsType(source, R.id.llDemo, "field 'llDemo'", LinearLayout.class);
  }

  /**
   * Clears target before anything else, so a second call throws IllegalStateException instead of
   * nulling the fields again.
   */
  @Override
  @CallSuper
  public void unbind() {
    SchoolmateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer holds its views after unbind.
    target.ivClose = null;
    target.btnOutput = null;
    target.videoView = null;
    target.concatCompView = null;
    target.rlMainVideo = null;
    target.tvCurrentTotal = null;
    target.tvSplit = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.addImage = null;
    target.llCenterBitmap = null;
    target.llCenterMusic = null;
    target.rlAllImgs = null;
    target.rlMusicContent = null;
    target.rlClipContainer = null;
    target.rlCenterParent = null;
    target.ivDelete = null;
    target.btn1 = null;
    target.btn2 = null;
    target.llDemo = null;

    // Detaching the listeners drops the views' references to the activity, which the anonymous
    // listeners hold through target.
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewBtnOutput.setOnClickListener(null);
    viewBtnOutput = null;
    viewIvVideoPlay.setOnClickListener(null);
    viewIvVideoPlay = null;
    viewAddImage.setOnClickListener(null);
    viewAddImage = null;
    viewIvDelete.setOnClickListener(null);
    viewIvDelete = null;
    viewBtn1.setOnClickListener(null);
    viewBtn1 = null;
  }
}
