/*
 * Inflates R.layout.activity_audio_text and binds three Buttons, an EditText and a TextView below
 * a LinearLayout root. Either inflate overload ends in bind, which resolves the five ids in order
 * and builds the holder only when none is missing. Otherwise it throws a NullPointerException
 * carrying the missing view's resource name.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityAudioTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCleanTime;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText etFeedContent;

  @NonNull
  public final TextView tvTips;

  /**
   * bind is the only caller and passes views it has already checked, so the fields never hold
   * null.
   */
  private ActivityAudioTextBinding(@NonNull LinearLayout rootView, @NonNull Button btnCleanTime,
      @NonNull Button btnCopy, @NonNull Button btnSubmit, @NonNull EditText etFeedContent,
      @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.btnCleanTime = btnCleanTime;
    this.btnCopy = btnCopy;
    this.btnSubmit = btnSubmit;
    this.etFeedContent = etFeedContent;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no LayoutParams from its layout_ attributes and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself; attaching with addView afterwards requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_audio_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioTextBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The lookup order is btn_clean_time, btn_copy, btn_submit, et_feed_content, tv_tips. If both
    // btn_copy and tv_tips are missing, only btn_copy is reported because the first break ends the
    // search.
    missingId: {
      id = R.id.btn_clean_time;
      Button btnCleanTime = ViewBindings.findChildViewById(rootView, id);
      if (btnCleanTime == null) {
        break missingId;
      }

      id = R.id.btn_copy;
      Button btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.et_feed_content;
      EditText etFeedContent = ViewBindings.findChildViewById(rootView, id);
      if (etFeedContent == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout, matching getRoot's return type.
      return new ActivityAudioTextBinding((LinearLayout) rootView, btnCleanTime, btnCopy, btnSubmit,
          etFeedContent, tvTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
