/*
 * Finds the two RecyclerViews of AudioHotFragment in a given view and assigns them to its fields,
 * failing if either id is absent or has the wrong type. unbind clears both fields and the stored
 * target.
 */
package com.aldatro.video.ui.editor.music;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class AudioHotFragment_ViewBinding implements Unbinder {
  private AudioHotFragment target;

  @UiThread
  public AudioHotFragment_ViewBinding(AudioHotFragment target, View source) {
    this.target = target;

    target.rvAudios = Utils.findRequiredViewAsType(source, R.id.rv_audios, "field 'rvAudios'", RecyclerView.class);
    target.moreMusic = Utils.findRequiredViewAsType(source, R.id.more_music, "field 'moreMusic'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    AudioHotFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAudios = null;
    target.moreMusic = null;
  }
}
