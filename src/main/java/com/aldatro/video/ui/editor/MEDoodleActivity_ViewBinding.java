/*
 * Binds MEDoodleActivity's layout to its fields: the constructor looks up each id in the given
 * view tree and assigns it, and unbind sets every one of those fields back to null. Each lookup
 * throws IllegalStateException, quoting the field description, when the id is missing or the view
 * has another type. No click listeners are set here, so the activity wires its close button itself
 * in initViews.
 */
package com.aldatro.video.ui.editor;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lansosdk.videoeditor.LSOEditPlayer;
import com.aldatro.video.R;

public class MEDoodleActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind can be detected.
   */
  private MEDoodleActivity target;

  @UiThread
  public MEDoodleActivity_ViewBinding(MEDoodleActivity target, View source) {
    // The target is kept only so unbind can clear it.
    this.target = target;

    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.btnOutput = Utils.findRequiredViewAsType(source, R.id.btn_output, "field 'btnOutput'", Button.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", RelativeLayout.class);
    target.concatCompView = Utils.findRequiredViewAsType(source, R.id.concatCompView, "field 'concatCompView'", LSOEditPlayer.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rlMainVideo, "field 'rlMainVideo'", RelativeLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tvCurrentTotal, "field 'tvCurrentTotal'", TextView.class);
    target.tvSplit = Utils.findRequiredViewAsType(source, R.id.tvSplit, "field 'tvSplit'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
    target.ivVideoPlay = Utils.findRequiredViewAsType(source, R.id.iv_video_play, "field 'ivVideoPlay'", ImageView.class);
    target.ivVideoBack = Utils.findRequiredViewAsType(source, R.id.iv_video_back, "field 'ivVideoBack'", ImageView.class);
    // Bound as a plain View, so no type check is applied.
    target.viewCenterPosition = Utils.findRequiredView(source, R.id.view_center_position, "field 'viewCenterPosition'");
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.mPreviewView = Utils.findRequiredViewAsType(source, R.id.mPreviewView, "field 'mPreviewView'", RelativeLayout.class);
    target.rlBottomAction = Utils.findRequiredViewAsType(source, R.id.rlBottomAction, "field 'rlBottomAction'", RecyclerView.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.llBottom, "field 'llBottom'", LinearLayout.class);
    target.llEditContainer = Utils.findRequiredViewAsType(source, R.id.llEditContainer, "field 'llEditContainer'", LinearLayout.class);
    target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rl_editParent, "field 'rlEditParent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MEDoodleActivity target = this.target;
    // Unbinding twice is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any code touching these fields gets null, so view work must stop once unbind has
    // run.
    target.ivClose = null;
    target.btnOutput = null;
    target.videoView = null;
    target.concatCompView = null;
    target.rlMainVideo = null;
    target.tvCurrentTotal = null;
    target.tvSplit = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.ivVideoBack = null;
    target.viewCenterPosition = null;
    target.ivAdd = null;
    target.mPreviewView = null;
    target.rlBottomAction = null;
    target.llBottom = null;
    target.llEditContainer = null;
    target.rlEditParent = null;
  }
}
