/*
 * Connects AudioTextActivity to its layout: it looks up the required edit text and submit button,
 * and routes clicks on btn_submit, btn_link and btn_wx through debouncing listeners to the
 * activity's onViewClick. Each clicked view is kept in a field so that unbind can detach its
 * listener and drop both the view and the activity references.
 */
package com.aldatro.video.ui.edit.func;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class AudioTextActivity_ViewBinding implements Unbinder {
  private AudioTextActivity target;

  private View view2131296636;

  private View view2131296561;

  private View view2131296556;

  @UiThread
  public AudioTextActivity_ViewBinding(final AudioTextActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView* throws if the id is missing from the layout, so a layout change that
    // removes one of these views fails at bind time.
    target.etFeedContent = Utils.findRequiredViewAsType(source, R.id.et_feed_content, "field 'etFeedContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    view2131296636 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_link, "method 'onViewClick'");
    view2131296561 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wx, "method 'onViewClick'");
    view2131296556 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioTextActivity target = this.target;
    // unbind works only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFeedContent = null;
    target.btnSubmit = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the activity after unbinding.
    view2131296636.setOnClickListener(null);
    view2131296636 = null;
    view2131296561.setOnClickListener(null);
    view2131296561 = null;
    view2131296556.setOnClickListener(null);
    view2131296556 = null;
  }
}
