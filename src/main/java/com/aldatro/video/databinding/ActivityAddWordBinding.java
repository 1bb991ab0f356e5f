/*
 * Inflates R.layout.activity_add_word and binds its two EditText fields and one Button into a
 * holder whose root is a LinearLayout. inflate produces the tree and delegates to bind, which
 * either finds all three views or throws a NullPointerException naming the missing one.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityAddWordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final Button saveWords;

  /**
   * Only bind calls this, after all three lookups succeed, so no field is ever null.
   */
  private ActivityAddWordBinding(@NonNull LinearLayout rootView, @NonNull EditText etContent,
      @NonNull EditText etTitle, @NonNull Button saveWords) {
    this.rootView = rootView;
    this.etContent = etContent;
    this.etTitle = etTitle;
    this.saveWords = saveWords;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddWordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddWordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_add_word, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddWordBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Checks et_content, then et_title, then save_words. The first null breaks out with id still
    // set to that view, so a layout lacking both text fields reports et_content.
    missingId: {
      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.et_title;
      EditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.save_words;
      Button saveWords = ViewBindings.findChildViewById(rootView, id);
      if (saveWords == null) {
        break missingId;
      }

      return new ActivityAddWordBinding((LinearLayout) rootView, etContent, etTitle, saveWords);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
