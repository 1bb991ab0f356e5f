/*
 * Links ExtensionActivity's two annotated fields to views in its layout and sends taps on the
 * download button to onViewClick; unbind reverses each assignment and removes the listener.
 */
package com.aldatro.video.ui.other;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ExtensionActivity_ViewBinding implements Unbinder {
  private ExtensionActivity target;

  private View downloadView;

  @UiThread
  public ExtensionActivity_ViewBinding(ExtensionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing, so a layout without
    // btn_download fails as soon as it is bound.
    view = Utils.findRequiredView(source, R.id.btn_download, "field 'btnDownload' and method 'onViewClick'");
    target.btnDownload = Utils.castView(view, R.id.btn_download, "field 'btnDownload'", Button.class);
    downloadView = view;
    // DebouncingOnClickListener drops clicks that come in too close together, so a quick double
    // tap reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.avLoading = Utils.findRequiredViewAsType(source, R.id.av_loading, "field 'avLoading'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtensionActivity target = this.target;
    // Calling unbind twice throws, because the first call already set target to null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.btnDownload = null;
    target.avLoading = null;

    // downloadView is kept only so that its click listener can be removed here.
    downloadView.setOnClickListener(null);
    downloadView = null;
  }
}
