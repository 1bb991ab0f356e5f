/*
 * Wires AudioAccompanyActivity's two entry views and its list to the layout by id, routing both
 * entry clicks to onViewClick, and undoes this in unbind.
 */
package com.aldatro.video.ui.edit.func;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AudioAccompanyActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private AudioAccompanyActivity target;

  private View voiceView;

  private View accompanyView;

  @UiThread
  public AudioAccompanyActivity_ViewBinding(final AudioAccompanyActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from source; the description text is used in that error.
    view = Utils.findRequiredView(source, 2131297591, "field 'llVoice' and method 'onViewClick'");
    target.llVoice = Utils.castView(view, 2131297591, "field 'llVoice'", ViewGroup.class);
    voiceView = view;
    // The debouncing listener ignores taps that arrive in quick succession, so the picker is not
    // opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, 2131297374, "field 'llAccompany' and method 'onViewClick'");
    target.llAccompany = Utils.castView(view, 2131297374, "field 'llAccompany'", ViewGroup.class);
    accompanyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rvItems = Utils.findRequiredViewAsType(source, 2131298100, "field 'rvItems'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioAccompanyActivity target = this.target;
    // Calling unbind a second time throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llVoice = null;
    target.llAccompany = null;
    target.rvItems = null;

    // Clearing the listeners stops the views from keeping the activity reachable through this
    // binding.
    voiceView.setOnClickListener(null);
    voiceView = null;
    accompanyView.setOnClickListener(null);
    accompanyView = null;
  }
}
