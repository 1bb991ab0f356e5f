/*
 * Binds the four view fields of a BasePuzzleActivity to views found by id in source, where
 * findRequiredViewAsType fails when an id is missing or of another type, and unbind sets them back
 * to null.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.TransformView;
import com.meicam.sdk.NvsLiveWindowExt;

public class BasePuzzleActivity_ViewBinding implements Unbinder {
  private BasePuzzleActivity target;

  @UiThread
  public BasePuzzleActivity_ViewBinding(BasePuzzleActivity target, View source) {
    this.target = target;

    target.liveWindow = Utils.findRequiredViewAsType(source, R.id.liveWindow, "field 'liveWindow'", NvsLiveWindowExt.class);
    target.rlDragParent = Utils.findRequiredViewAsType(source, R.id.rl_drag_parent, "field 'rlDragParent'", TransformView.class);
    target.dragLayout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'dragLayout'", PuzzleAdjustView.class);
    target.puzzleView = Utils.findRequiredViewAsType(source, R.id.puzzle_view, "field 'puzzleView'", PuzzleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BasePuzzleActivity target = this.target;
    // A second unbind throws; the target reference is cleared before the fields so it cannot run
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveWindow = null;
    target.rlDragParent = null;
    target.dragLayout = null;
    target.puzzleView = null;
  }
}
