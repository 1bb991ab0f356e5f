/*
 * Wires the views of NewImageFixActivity's layout into the activity's fields and routes clicks on
 * the undo, redo, fix and ok buttons to onViewClick; unbind reverses both. The constructor must
 * run before the activity touches any bound field, and unbind may run once: after it, target is
 * null and a second call throws. Every lookup is required, so a missing id or a view of the wrong
 * class fails at bind time with the quoted field description in the error.
 */
package com.aldatro.video.ui.edit.func;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.ImageFixView;
import com.aldatro.video.widget.RoundAngleImageView;
import com.warkiz.widget.IndicatorSeekBar;

public class NewImageFixActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null marks the binding as already cleared.
   */
  private NewImageFixActivity target;

  @UiThread
  public NewImageFixActivity_ViewBinding(NewImageFixActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up and casts in one step. The two-step findRequiredView plus
    // castView is used where a listener must also be attached to the raw view.
    target.imageFixView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'imageFixView'", ImageFixView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_undo, "field 'btnUndo' and method 'onViewClick'");
    target.btnUndo = Utils.castView(view, R.id.btn_undo, "field 'btnUndo'", ImageView.class);
    // The raw view is kept here as well as in the typed field, so unbind can detach the listener
    // after the field has been nulled.
    btnUndoView = view;
    // DebouncingOnClickListener drops rapid repeat clicks and forwards the rest to the single
    // onViewClick handler, which tells buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_redo, "field 'btnRedo' and method 'onViewClick'");
    target.btnRedo = Utils.castView(view, R.id.btn_redo, "field 'btnRedo'", ImageView.class);
    btnRedoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rvFuncs = Utils.findRequiredViewAsType(source, R.id.rv_funcs, "field 'rvFuncs'", RecyclerView.class);
    target.seekbarStroke = Utils.findRequiredViewAsType(source, R.id.seekbar_stroke, "field 'seekbarStroke'", IndicatorSeekBar.class);
    view = Utils.findRequiredView(source, R.id.btn_fix, "field 'btnFix' and method 'onViewClick'");
    target.btnFix = Utils.castView(view, R.id.btn_fix, "field 'btnFix'", ImageView.class);
    btnFixView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.penBar = Utils.findRequiredViewAsType(source, R.id.pen_bar, "field 'penBar'", ViewGroup.class);
    target.imageFixDoodleView = Utils.findRequiredViewAsType(source, R.id.image_fix_doodle_view, "field 'imageFixDoodleView'", ImageFixDoodleView.class);
    target.btnEye = Utils.findRequiredViewAsType(source, R.id.btn_eye, "field 'btnEye'", ImageView.class);
    target.flPreviewDoodle = Utils.findRequiredViewAsType(source, R.id.fl_preview_doodle, "field 'flPreviewDoodle'", ViewGroup.class);
    target.ivDoodlePreview = Utils.findRequiredViewAsType(source, R.id.iv_doodle_preview, "field 'ivDoodlePreview'", ImageView.class);
    target.seekbarBlur = Utils.findRequiredViewAsType(source, R.id.seekbar_blur, "field 'seekbarBlur'", IndicatorSeekBar.class);
    target.blurSize = Utils.findRequiredViewAsType(source, R.id.blur_size, "field 'blurSize'", ViewGroup.class);
    target.paintSizePreview = Utils.findRequiredViewAsType(source, R.id.paint_size_preview, "field 'paintSizePreview'", RoundAngleImageView.class);
    // btn_ok has a click handler but no field on the activity.
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onViewClick'");
    // This is the only reference to the ok button, since the activity has no field for it; unbind
    // uses it to remove the listener.
    btnOkView = view;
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
    NewImageFixActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the views of this layout.
    target.imageFixView = null;
    target.ivClose = null;
    target.btnUndo = null;
    target.btnRedo = null;
    target.rvFuncs = null;
    target.seekbarStroke = null;
    target.btnFix = null;
    target.penBar = null;
    target.imageFixDoodleView = null;
    target.btnEye = null;
    target.flPreviewDoodle = null;
    target.ivDoodlePreview = null;
    target.seekbarBlur = null;
    target.blurSize = null;
    target.paintSizePreview = null;

    // Listeners are removed through the saved references, which also covers btn_ok because it has
    // no field on the activity.
    btnUndoView.setOnClickListener(null);
    btnUndoView = null;
    btnRedoView.setOnClickListener(null);
    btnRedoView = null;
    btnFixView.setOnClickListener(null);
    btnFixView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }

  /**
   * Saved view references exist only for views that were given a click listener.
   */
  private View btnUndoView;

  private View btnRedoView;

  private View btnFixView;

  private View btnOkView;
}
