/*
 * Binds the activity_video_script layout. inflate produces the view tree, and bind resolves six
 * required children below its LinearLayout root, passing them with the root to the private
 * constructor. The fields are final and set once, so a binding always reflects the tree it was
 * built from, and a new tree needs a new bind call. The first absent ID ends bind with a
 * NullPointerException naming it.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityVideoScriptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCommit;

  /**
   * Typed as TextView, unlike btnCommit, which is a Button. A Button at R.id.btn_style would still
   * fit, since Button extends TextView, but any non-TextView fails the assignment in bind.
   */
  @NonNull
  public final TextView btnStyle;

  /**
   * R.id.et_content is also used by the recorder binding, and each bind searches only within the
   * root passed to it.
   */
  @NonNull
  public final EditText etContent;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvQuestion;

  private ActivityVideoScriptBinding(@NonNull LinearLayout rootView, @NonNull Button btnCommit,
      @NonNull TextView btnStyle, @NonNull EditText etContent, @NonNull RecyclerView rvItems,
      @NonNull TextView tvDesc, @NonNull TextView tvQuestion) {
    this.rootView = rootView;
    this.btnCommit = btnCommit;
    this.btnStyle = btnStyle;
    this.etContent = etContent;
    this.rvItems = rvItems;
    this.tvDesc = tvDesc;
    this.tvQuestion = tvQuestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoScriptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoScriptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is this layout's root. attachToParent true then adds
    // it to parent, which must not be null.
    View root = inflater.inflate(R.layout.activity_video_script, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoScriptBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.btn_commit;
      Button btnCommit = ViewBindings.findChildViewById(rootView, id);
      if (btnCommit == null) {
        break missingId;
      }

      id = R.id.btn_style;
      TextView btnStyle = ViewBindings.findChildViewById(rootView, id);
      if (btnStyle == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_question;
      // tv_question is the last lookup, so its ID reaches the message only when the five before it
      // were all found.
      TextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      // Runs only after all six lookups succeeded. A root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-ID exception.
      return new ActivityVideoScriptBinding((LinearLayout) rootView, btnCommit, btnStyle, etContent,
          rvItems, tvDesc, tvQuestion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
