/*
 * Looks up the sticker grid RecyclerView and the bottom time view by id in the fragment's root and
 * stores them in a StickerFragment's fields; unbind nulls them and drops the target.
 */
package com.aldatro.video.ui.same;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StickerFragment_ViewBinding implements Unbinder  {
	private StickerFragment target;

	@UiThread
  public StickerFragment_ViewBinding(StickerFragment target, View source) {
    this.target = target;

  target.rvSames = Utils.findRequiredViewAsType(source, 2131298119, "field 'rvSames'", RecyclerView.class);
  target.llBottomTime = Utils.findRequiredView(source, 2131297397, "field 'llBottomTime'");
}

  @Override
  @CallSuper
  public void unbind() {
    StickerFragment target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSames = null;
    target.llBottomTime = null;
  }
}
