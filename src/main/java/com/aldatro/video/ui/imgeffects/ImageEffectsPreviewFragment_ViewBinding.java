/*
 * Connects ImageEffectsPreviewFragment to its layout. The constructor finds the surface, title and
 * description views in source and stores them in the fragment's fields. It also sends surface
 * clicks through a debouncing listener to onViewClick. unbind undoes this once, clearing the
 * fields and the click listener.
 */
package com.aldatro.video.ui.imgeffects;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class ImageEffectsPreviewFragment_ViewBinding implements Unbinder {
  private ImageEffectsPreviewFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View surfaceClickView;

  @UiThread
  public ImageEffectsPreviewFragment_ViewBinding(final ImageEffectsPreviewFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description when the id is absent from source.
    view = Utils.findRequiredView(source, R.id.surfaceView, "field 'surfaceView' and method 'onViewClick'");
    target.surfaceView = Utils.castView(view, R.id.surfaceView, "field 'surfaceView'", ImageView.class);
    surfaceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageEffectsPreviewFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.surfaceView = null;
    target.tvTitle = null;
    target.tvDesc = null;

    surfaceClickView.setOnClickListener(null);
    surfaceClickView = null;
  }
}
