/*
 * Connects BaseTempActivity's five view fields to the layout. The constructor looks up each ID in
 * source with a required lookup, so a missing view or wrong type fails at construction. unbind
 * clears the same fields and may be called only once.
 */
package com.aldatro.video.ui.template;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.meicam.sdk.NvsLiveWindowExt;

public class BaseTempActivity_ViewBinding implements Unbinder {
  private BaseTempActivity target;

  @UiThread
  public BaseTempActivity_ViewBinding(BaseTempActivity target, View source) {
    this.target = target;

    target.mLiveWindow = Utils.findRequiredViewAsType(source, R.id.liveWindow, "field 'mLiveWindow'", NvsLiveWindowExt.class);
    target.rlYCenter = Utils.findRequiredView(source, R.id.rlYCenter, "field 'rlYCenter'");
    target.rlXCenter = Utils.findRequiredView(source, R.id.rlXCenter, "field 'rlXCenter'");
    target.rlDragParent = Utils.findRequiredViewAsType(source, R.id.rlDragParent, "field 'rlDragParent'", TransformView.class);
    target.dragLayout = Utils.findRequiredViewAsType(source, R.id.dragLayout, "field 'dragLayout'", DragLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseTempActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLiveWindow = null;
    target.rlYCenter = null;
    target.rlXCenter = null;
    target.rlDragParent = null;
    target.dragLayout = null;
  }
}
