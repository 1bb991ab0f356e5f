/*
 * Connects the activity's annotated fields to views in the inflated layout and sends clicks on
 * four of them to onViewClick. The constructor finds each view by id and casts it to the field's
 * type. It keeps the clickable views so unbind can remove their listeners. unbind clears every
 * field and may be called only once.
 */
package com.aldatro.video.ui.TextVideo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class TextVideoActivity_ViewBinding implements Unbinder {
  private TextVideoActivity target;

  private View ivCloseView;

  private View nextButtonView;

  private View videoScriptBtnView;

  private View audioBtnView;

  @UiThread
  public TextVideoActivity_ViewBinding(final TextVideoActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error raised when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // The debouncing listener ignores a quick second tap, so one press does not run onViewClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'onViewClick'");
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", TextView.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // These three views have no click handler, so only the typed lookup is needed.
    target.editContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'editContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_video_script, "field 'videoScriptBtn' and method 'onViewClick'");
    target.videoScriptBtn = Utils.castView(view, R.id.tv_video_script, "field 'videoScriptBtn'", TextView.class);
    videoScriptBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_audio, "field 'audioBtn' and method 'onViewClick'");
    target.audioBtn = Utils.castView(view, R.id.btn_audio, "field 'audioBtn'", TextView.class);
    audioBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvWordCount = Utils.findRequiredViewAsType(source, R.id.tv_word_count, "field 'tvWordCount'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_style_preview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextVideoActivity target = this.target;
    // A second unbind throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.nextButton = null;
    target.editContent = null;
    target.videoScriptBtn = null;
    target.audioBtn = null;
    target.tvWordCount = null;
    target.recyclerView = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    videoScriptBtnView.setOnClickListener(null);
    videoScriptBtnView = null;
    audioBtnView.setOnClickListener(null);
    audioBtnView = null;
  }
}
