/*
 * Connects the activity's rvModule field to the layout view with id rvModule, and clears that
 * field again on unbind.
 */
package com.aldatro.video.ui.chat;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class ChatModuleActivity_ViewBinding implements Unbinder {
  private ChatModuleActivity target;

  @UiThread
  public ChatModuleActivity_ViewBinding(ChatModuleActivity target, View source) {
    this.target = target;

    // Throws with the field name in the message if the view is missing or is not a RecyclerView.
    target.rvModule = Utils.findRequiredViewAsType(source, R.id.rvModule, "field 'rvModule'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatModuleActivity target = this.target;
    // Unbinding works once; nulling target makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvModule = null;
  }
}
