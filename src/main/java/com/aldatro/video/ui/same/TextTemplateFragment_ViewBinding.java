/*
 * Binds TextTemplateFragment's grid field to the view with id rv_sames in the given root, and sets
 * it back to null on unbind.
 */
package com.aldatro.video.ui.same;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class TextTemplateFragment_ViewBinding implements Unbinder {
  private TextTemplateFragment target;

  @UiThread
  public TextTemplateFragment_ViewBinding(TextTemplateFragment target, View source) {
    this.target = target;

    target.rvSames = Utils.findRequiredViewAsType(source, R.id.rv_sames, "field 'rvSames'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextTemplateFragment target = this.target;
    // Unbinding twice throws, since the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSames = null;
  }
}
