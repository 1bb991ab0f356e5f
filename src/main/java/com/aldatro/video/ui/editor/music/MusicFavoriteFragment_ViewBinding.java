/*
 * Connects MusicFavoriteFragment's three @BindView fields to views in the given root, where
 * findRequiredViewAsType fails if an id is missing or the view has another type. unbind sets the
 * fields back to null, so the fragment holds no views once onDestroyView has run.
 */
package com.aldatro.video.ui.editor.music;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class MusicFavoriteFragment_ViewBinding implements Unbinder {
  private MusicFavoriteFragment target;

  @UiThread
  public MusicFavoriteFragment_ViewBinding(MusicFavoriteFragment target, View source) {
    this.target = target;

    target.rvAudios = Utils.findRequiredViewAsType(source, R.id.rvAudios, "field 'rvAudios'", RecyclerView.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
    target.emptyTitleView = Utils.findRequiredViewAsType(source, R.id.empty_title_view, "field 'emptyTitleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFavoriteFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAudios = null;
    target.rlEmpty = null;
    target.emptyTitleView = null;
  }
}
