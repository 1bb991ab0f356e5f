/*
 * ButterKnife binding for PreviewActivity. The constructor looks up six views in the source view,
 * assigns them to the activity's fields and routes clicks on ivPlay and ivClose to onViewClick.
 * unbind clears those fields and detaches the two listeners, and it can run only once.
 */
package com.aldatro.video.ui.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.meicam.sdk.NvsLiveWindowExt;
import com.widget.BubbleSeekBar;

public class PreviewActivity_ViewBinding implements Unbinder {
  private PreviewActivity target;

  /**
   * The two clickable views are kept here so that unbind can remove their listeners after the
   * activity's fields are cleared.
   */
  private View viewIvPlay;

  private View viewIvClose;

  @UiThread
  public PreviewActivity_ViewBinding(final PreviewActivity target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType throws when the id is missing from the layout or the view has
    // the wrong type. The quoted text names the field in that error.
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rlVideo, "field 'rlVideo'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivPlay, "field 'ivPlay' and method 'onViewClick'");
    target.ivPlay = Utils.castView(view, R.id.ivPlay, "field 'ivPlay'", ImageView.class);
    viewIvPlay = view;
    // DebouncingOnClickListener drops clicks that come in quick succession before passing one on
    // to onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.bubbleSeekBar = Utils.findRequiredViewAsType(source, R.id.bubbleSeekBar, "field 'bubbleSeekBar'", BubbleSeekBar.class);
    target.liveWindow = Utils.findRequiredViewAsType(source, R.id.liveWindow, "field 'liveWindow'", NvsLiveWindowExt.class);
    target.mTimeLineEditorLayout = Utils.findRequiredViewAsType(source, R.id.mTimeLineEditorView, "field 'mTimeLineEditorLayout'", TimelineEditorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewActivity target = this.target;
    // A second call to unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlVideo = null;
    target.ivPlay = null;
    target.ivClose = null;
    target.bubbleSeekBar = null;
    target.liveWindow = null;
    target.mTimeLineEditorLayout = null;

    viewIvPlay.setOnClickListener(null);
    viewIvPlay = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
