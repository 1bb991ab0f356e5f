/*
 * Binds an ImageFixActivity's views to its fields and routes their clicks. The constructor looks
 * up each view by resource id under the given root, casts it to the field's type and stores it on
 * the activity. Six of those views also get a click listener that calls the activity's
 * onViewClick, and this object keeps its own reference to each of them so unbind can detach the
 * listeners later. Create it once the layout is in place, and call unbind at most once, because a
 * second call throws.
 */
package com.aldatro.video.ui.edit.func;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.widget.sign.LinePathView;
import com.aldatro.video.widget.sign.MoveLayout;
import com.warkiz.widget.IndicatorSeekBar;

public class ImageFixActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. Unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private ImageFixActivity target;

  private View ivCloseView;

  private View saveButtonView;

  private View fixButtonView;

  private View undoButtonView;

  private View redoButtonView;

  private View clearButtonView;

  @UiThread
  public ImageFixActivity_ViewBinding(final ImageFixActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing from the layout, this throws, and the message uses the description
    // string to name the field and method. castView on the next line throws if the view has the
    // wrong type, so a layout mismatch fails here during construction rather than at first use.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // The debouncing listener filters out rapid repeat clicks before doClick runs, so a fast
    // double tap reaches onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All six clickable views call this same handler, so onViewClick must tell them apart by
        // the clicked view's id.
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onViewClick'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", TextView.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fix_button, "field 'fixButton' and method 'onViewClick'");
    target.fixButton = Utils.castView(view, R.id.fix_button, "field 'fixButton'", Button.class);
    fixButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    // No click listener is attached to the slider, so no separate view reference is kept for it,
    // and the same holds for the last three bindings.
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", IndicatorSeekBar.class);
    view = Utils.findRequiredView(source, R.id.undo_button, "field 'undoButton' and method 'onViewClick'");
    target.undoButton = Utils.castView(view, R.id.undo_button, "field 'undoButton'", ImageView.class);
    undoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.redo_button, "field 'redoButton' and method 'onViewClick'");
    target.redoButton = Utils.castView(view, R.id.redo_button, "field 'redoButton'", ImageView.class);
    redoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_button, "field 'clearButton' and method 'onViewClick'");
    target.clearButton = Utils.castView(view, R.id.clear_button, "field 'clearButton'", ImageView.class);
    clearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.linePath = Utils.findRequiredViewAsType(source, R.id.line_path, "field 'linePath'", LinePathView.class);
    target.moveLayout = Utils.findRequiredViewAsType(source, R.id.move_layout, "field 'moveLayout'", MoveLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageFixActivity target = this.target;
    // Fails fast on a second unbind instead of calling setOnClickListener on the view fields,
    // which are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target here marks this binding as released before the rest of the teardown
    // runs.
    this.target = null;

    target.ivClose = null;
    target.saveButton = null;
    target.fixButton = null;
    target.slider = null;
    target.undoButton = null;
    target.redoButton = null;
    target.clearButton = null;
    target.imageView = null;
    target.linePath = null;
    target.moveLayout = null;

    // Each listener is an anonymous class that captures the activity. Removing them means these
    // views stop holding a reference to it after unbind.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    fixButtonView.setOnClickListener(null);
    fixButtonView = null;
    undoButtonView.setOnClickListener(null);
    undoButtonView = null;
    redoButtonView.setOnClickListener(null);
    redoButtonView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
  }
}
