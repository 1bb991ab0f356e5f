/*
 * ButterKnife binding for TailTemplateActivity. It looks up flContent, which must be a
 * FrameLayout, and unbind sets that field back to null.
 */
package com.aldatro.video.ui.edit;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class TailTemplateActivity_ViewBinding implements Unbinder {
  private TailTemplateActivity target;

  @UiThread
  public TailTemplateActivity_ViewBinding(TailTemplateActivity target, View source) {
    this.target = target;

    target.flContent = Utils.findRequiredViewAsType(source, R.id.flContent, "field 'flContent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TailTemplateActivity target = this.target;
    // After the first unbind, target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flContent = null;
  }
}
