/*
 * Holds typed references to the activity_text_video layout's LinearLayout root and its eight
 * children, among them an EditText, a RecyclerView and several TextViews. Both inflate overloads
 * build the tree from that layout and pass it to bind. Only bind calls the private constructor, so
 * every field of an instance is non-null and is never reassigned.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityTextVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAudio;

  @NonNull
  public final TextView btnNext;

  /**
   * Looked up with R.id.btn_videoScript. Only the id takes part in the lookup, so the field's
   * spelling has no effect on it.
   */
  @NonNull
  public final TextView btnVideoscript;

  /**
   * bind requires the view with id et_content to be an EditText or a subclass of it, or the
   * assignment throws ClassCastException.
   */
  @NonNull
  public final EditText etContent;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RelativeLayout rlTopHead;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvWordcount;

  /**
   * Private so that only bind, after checking each view for null, can build an instance.
   */
  private ActivityTextVideoBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAudio,
      @NonNull TextView btnNext, @NonNull TextView btnVideoscript, @NonNull EditText etContent,
      @NonNull ImageView ivClose, @NonNull RelativeLayout rlTopHead, @NonNull RecyclerView rvItems,
      @NonNull TextView tvWordcount) {
    this.rootView = rootView;
    this.btnAudio = btnAudio;
    this.btnNext = btnNext;
    this.btnVideoscript = btnVideoscript;
    this.etContent = etContent;
    this.ivClose = ivClose;
    this.rlTopHead = rlTopHead;
    this.rvItems = rvItems;
    this.tvWordcount = tvWordcount;
  }

  /**
   * Returns the same root instance that bind received, cast to LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add the returned root itself.
   */
  @NonNull
  public static ActivityTextVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attachment is off during inflation so the layout's root is returned. The root is then added
   * with addView only when attachToParent is true, which throws NullPointerException if parent is
   * null.
   */
  @NonNull
  public static ActivityTextVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_text_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow field order, so with both btn_videoScript and tv_wordCount missing the
   * exception names btn_videoScript. A view found with the wrong class throws ClassCastException
   * instead.
   */
  @NonNull
  public static ActivityTextVideoBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    // Each step sets id before it searches, so a break leaves id pointing at the view that was not
    // found.
    missingId: {
      id = R.id.btn_audio;
      TextView btnAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnAudio == null) {
        break missingId;
      }

      id = R.id.btn_next;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_videoScript;
      TextView btnVideoscript = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoscript == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.rl_top_head;
      RelativeLayout rlTopHead = ViewBindings.findChildViewById(rootView, id);
      if (rlTopHead == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_wordCount;
      TextView tvWordcount = ViewBindings.findChildViewById(rootView, id);
      if (tvWordcount == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a LinearLayout.
      return new ActivityTextVideoBinding((LinearLayout) rootView, btnAudio, btnNext, btnVideoscript,
          etContent, ivClose, rlTopHead, rvItems, tvWordcount);
    }
    // The message carries the full resource name, in the form "<package>:id/btn_next".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
