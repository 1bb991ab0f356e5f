/*
 * Fills SplashActivity's image view, play frame and splash container fields by looking up their
 * ids in the given root view, and fails if any view is missing or of the wrong type. unbind sets
 * all three to null and drops the target, so calling unbind a second time throws
 * IllegalStateException instead of clearing again.
 */
package com.aldatro.video.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", ImageView.class);
    target.idPlayTexture = Utils.findRequiredViewAsType(source, R.id.id_play_texture, "field 'idPlayTexture'", FrameLayout.class);
    target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
    target.idPlayTexture = null;
    target.mSplashContainer = null;
  }
}
