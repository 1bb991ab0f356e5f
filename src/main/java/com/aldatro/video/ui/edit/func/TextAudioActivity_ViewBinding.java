/*
 * Binds TextAudioActivity's views: seven are stored in fields, and six clickable views (submit,
 * delete, background name, voice picker, background picker, speed) send their clicks to
 * onViewClick, which dispatches on the view id. Construction must come before any use of those
 * fields. unbind clears the fields and listeners and throws if it is called a second time. Every
 * lookup is required, so a layout missing one of these ids fails as soon as binding runs.
 */
package com.aldatro.video.ui.edit.func;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;
import com.meicam.sdk.NvsLiveWindow;

public class TextAudioActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private TextAudioActivity target;

  @UiThread
  public TextAudioActivity_ViewBinding(TextAudioActivity target, View source) {
    this.target = target;

    target.etFeedContent = Utils.findRequiredViewAsType(source, R.id.et_feed_content, "field 'etFeedContent'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    // Saved so unbind can detach the listener after the field has been cleared.
    btnSubmitView = view;
    // Repeat taps delivered before the first one is handled are dropped; the tap itself goes to
    // onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.tvSelectedName = Utils.findRequiredViewAsType(source, R.id.tv_selected_name, "field 'tvSelectedName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClick'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    ivDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_selected_bg_name, "field 'tvSelectedBgName' and method 'onViewClick'");
    target.tvSelectedBgName = Utils.castView(view, R.id.tv_selected_bg_name, "field 'tvSelectedBgName'", TextView.class);
    tvSelectedBgNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The live window is bound here for AudioFileReadyTask, which passes it to startCompose.
    target.mLiveWindow = Utils.findRequiredViewAsType(source, R.id.m_live_window, "field 'mLiveWindow'", NvsLiveWindow.class);
    target.tvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'tvRate'", TextView.class);
    // This view and the next two have no activity field; only their listener and saved reference
    // exist.
    view = Utils.findRequiredView(source, R.id.select_audio, "method 'onViewClick'");
    selectAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_audio, "method 'onViewClick'");
    openAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.speed, "method 'onViewClick'");
    speedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TextAudioActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared first, then listeners are removed through the saved references.
    target.etFeedContent = null;
    target.btnSubmit = null;
    target.tvSelectedName = null;
    target.ivDelete = null;
    target.tvSelectedBgName = null;
    target.mLiveWindow = null;
    target.tvRate = null;

    // Each saved view loses its listener, so no click reaches the activity after unbinding.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    tvSelectedBgNameView.setOnClickListener(null);
    tvSelectedBgNameView = null;
    selectAudioView.setOnClickListener(null);
    selectAudioView = null;
    openAudioView.setOnClickListener(null);
    openAudioView = null;
    speedView.setOnClickListener(null);
    speedView = null;
  }

  /**
   * There is one saved reference per clickable view, including those without an activity field.
   */
  private View btnSubmitView;

  private View ivDeleteView;

  private View tvSelectedBgNameView;

  private View selectAudioView;

  private View openAudioView;

  private View speedView;
}
