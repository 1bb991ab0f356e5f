/*
 * Assigns SuggestionActivity's etFeedContent and btnSubmit from the source view and sets them back
 * to null in unbind(). No listeners are attached here, because the activity wires btnSubmit itself
 * in bindListeners.
 */
package com.aldatro.video.ui.other;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class SuggestionActivity_ViewBinding implements Unbinder {
  private SuggestionActivity target;

  @UiThread
  public SuggestionActivity_ViewBinding(SuggestionActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the requested type.
    target.etFeedContent = Utils.findRequiredViewAsType(source, R.id.etFeedContent, "field 'etFeedContent'", EditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind() throw.
    SuggestionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFeedContent = null;
    target.btnSubmit = null;
  }
}
