/*
 * Connects a TeleprompterActivity's views in the ButterKnife pattern. The constructor looks up the
 * item list and the add-words button in the source view, casts them and assigns them to the
 * activity's fields, and routes button clicks through a debouncing listener to onViewClick. unbind
 * clears those fields and the click listener and may run only once; a second call throws because
 * target is already null.
 */
package com.aldatro.video.ui.teleprompter;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TeleprompterActivity_ViewBinding implements Unbinder {
  private TeleprompterActivity target;

  private View addWordsView;

  @UiThread
  public TeleprompterActivity_ViewBinding(final TeleprompterActivity target, View source) {
    this.target = target;

    View view;
    target.rvItems = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvItems'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_add_words, "field 'btnAddWords' and method 'onViewClick'");
    target.btnAddWords = Utils.castView(view, R.id.btn_add_words, "field 'btnAddWords'", Button.class);
    addWordsView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one double tap does not run
    // onViewClick twice.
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
    TeleprompterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvItems = null;
    target.btnAddWords = null;

    addWordsView.setOnClickListener(null);
    addWordsView = null;
  }
}
