/*
 * Binds the dialog's six annotated views: the constructor finds each one by ID in the inflated
 * layout, checks its type and stores it in the dialog's field, and unbind clears them again.
 */
package com.aldatro.video.ui.TextVideo;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class TextVideoPreviewDialog_ViewBinding implements Unbinder {
  private TextVideoPreviewDialog target;

  @UiThread
  public TextVideoPreviewDialog_ViewBinding(TextVideoPreviewDialog target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the ID is missing or belongs to
    // another view type.
    target.ivOk = Utils.findRequiredViewAsType(source, R.id.iv_ok, "field 'ivOk'", ImageView.class);
    target.rlPreview = Utils.findRequiredViewAsType(source, R.id.rl_preview, "field 'rlPreview'", RelativeLayout.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
    target.avLoading = Utils.findRequiredViewAsType(source, R.id.av_loading, "field 'avLoading'", LinearLayout.class);
    target.ivPause = Utils.findRequiredViewAsType(source, R.id.iv_pause, "field 'ivPause'", ImageView.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btn_download, "field 'btnDownload'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextVideoPreviewDialog target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivOk = null;
    target.rlPreview = null;
    target.surfaceView = null;
    target.avLoading = null;
    target.ivPause = null;
    target.btnDownload = null;
  }
}
