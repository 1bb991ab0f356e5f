/*
 * Binds the history screen's RecyclerView field to its view in the given source and clears it on
 * unbind. unbind works once; a second call finds target null and throws IllegalStateException.
 */
package com.aldatro.video.ui.edit.func;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TextAudioHistoryActivity_ViewBinding implements Unbinder {
  private TextAudioHistoryActivity target;

  @UiThread
  public TextAudioHistoryActivity_ViewBinding(TextAudioHistoryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from source or is not a RecyclerView.
    target.rvTtsResult = Utils.findRequiredViewAsType(source, 2131298131, "field 'rvTtsResult'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextAudioHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTtsResult = null;
  }
}
