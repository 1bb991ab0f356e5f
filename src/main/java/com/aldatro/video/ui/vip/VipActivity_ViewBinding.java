/*
 * Binds VipActivity's three view fields to views found by id under the given root, and clears them
 * again on unbind.
 */
package com.aldatro.video.ui.vip;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class VipActivity_ViewBinding implements Unbinder {
  private VipActivity target;

  @UiThread
  public VipActivity_ViewBinding(VipActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type.
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activityTitle, "field 'activityTitle'", TextView.class);
    target.jumpToComment = Utils.findRequiredViewAsType(source, R.id.jumpToComment, "field 'jumpToComment'", Button.class);
    target.joinActivity = Utils.findRequiredViewAsType(source, R.id.joinActivity, "field 'joinActivity'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipActivity target = this.target;
    // target is nulled below, so a second unbind fails here instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityTitle = null;
    target.jumpToComment = null;
    target.joinActivity = null;
  }
}
