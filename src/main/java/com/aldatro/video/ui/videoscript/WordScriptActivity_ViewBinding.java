/*
 * Connects the activity's four view fields to views found by id in the given source, and sends
 * clicks on the style text and the submit button to onViewClick. Each lookup fails with a named
 * error if the view is missing or of the wrong type. unbind clears the fields and listeners and
 * may run only once.
 */
package com.aldatro.video.ui.videoscript;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class WordScriptActivity_ViewBinding implements Unbinder {
  private WordScriptActivity target;

  private View styleTextViewView;

  private View commitBtnView;

  @UiThread
  public WordScriptActivity_ViewBinding(final WordScriptActivity target, View source) {
    this.target = target;

    View view;
    target.rvItems = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvItems'", RecyclerView.class);
    target.questionEditText = Utils.findRequiredViewAsType(source, R.id.question_editText, "field 'questionEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.style_textView, "field 'styleTextView' and method 'onViewClick'");
    target.styleTextView = Utils.castView(view, R.id.style_textView, "field 'styleTextView'", TextView.class);
    styleTextViewView = view;
    // The debouncing listener ignores rapid repeat clicks before it calls onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.commit_btn, "field 'commitBtn' and method 'onViewClick'");
    target.commitBtn = Utils.castView(view, R.id.commit_btn, "field 'commitBtn'", Button.class);
    commitBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WordScriptActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvItems = null;
    target.questionEditText = null;
    target.styleTextView = null;
    target.commitBtn = null;

    // Removing the listeners keeps the views from holding a reference to the activity.
    styleTextViewView.setOnClickListener(null);
    styleTextViewView = null;
    commitBtnView.setOnClickListener(null);
    commitBtnView = null;
  }
}
