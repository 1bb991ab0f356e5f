/*
 * Connects each view field of PuzzleLongActivity to its view under the given layout root, and
 * later releases them. The constructor looks up every field by id with findRequiredViewAsType,
 * which throws when a view is missing or of another class, so the layout must hold all fourteen
 * views. unbind nulls the same fields and may run only once.
 */
package com.aldatro.video.ui.edit.puzzle2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.puzzle2.view.PuzzleLongView;
import com.warkiz.widget.IndicatorSeekBar;

public class PuzzleLongActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind. A null target marks the bindings as already cleared.
   */
  private PuzzleLongActivity target;

  @UiThread
  public PuzzleLongActivity_ViewBinding(PuzzleLongActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is absent or has a
    // different class.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextButton'", TextView.class);
    target.puzzleLongView = Utils.findRequiredViewAsType(source, R.id.puzzleLongView, "field 'puzzleLongView'", PuzzleLongView.class);
    target.puzzleLongViewH = Utils.findRequiredViewAsType(source, R.id.puzzleLongViewH, "field 'puzzleLongViewH'", PuzzleLongView.class);
    target.menuView = Utils.findRequiredViewAsType(source, R.id.menu_view, "field 'menuView'", RecyclerView.class);
    target.rgFunction = Utils.findRequiredViewAsType(source, R.id.rg_function, "field 'rgFunction'", RadioGroup.class);
    target.flV = Utils.findRequiredViewAsType(source, R.id.fl_v, "field 'flV'", ViewGroup.class);
    target.flH = Utils.findRequiredViewAsType(source, R.id.fl_h, "field 'flH'", ViewGroup.class);
    target.llOffset = Utils.findRequiredViewAsType(source, R.id.ll_offset, "field 'llOffset'", ViewGroup.class);
    target.bubbleSeekBar = Utils.findRequiredViewAsType(source, R.id.bubbleSeekBar, "field 'bubbleSeekBar'", IndicatorSeekBar.class);
    target.rvImgs = Utils.findRequiredViewAsType(source, R.id.rv_imgs, "field 'rvImgs'", RecyclerView.class);
    target.llSwip = Utils.findRequiredViewAsType(source, R.id.ll_swip, "field 'llSwip'", ViewGroup.class);
    target.llSwitch = Utils.findRequiredViewAsType(source, R.id.ll_switch, "field 'llSwitch'", ViewGroup.class);
    target.stSwitch = Utils.findRequiredViewAsType(source, R.id.st_switch, "field 'stSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PuzzleLongActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are, so any later call trips the guard above.
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.ivClose = null;
    target.nextButton = null;
    target.puzzleLongView = null;
    target.puzzleLongViewH = null;
    target.menuView = null;
    target.rgFunction = null;
    target.flV = null;
    target.flH = null;
    target.llOffset = null;
    target.bubbleSeekBar = null;
    target.rvImgs = null;
    target.llSwip = null;
    target.llSwitch = null;
    target.stSwitch = null;
  }
}
