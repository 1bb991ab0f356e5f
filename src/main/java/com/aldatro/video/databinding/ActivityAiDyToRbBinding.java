/*
 * Inflates R.layout.activity_ai_dy_to_rb and binds an EditText, a RecyclerView and two TextViews
 * under a LinearLayout root. Control runs from either inflate overload into bind, which performs
 * four id lookups and builds the holder only when all succeed, throwing otherwise.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityAiDyToRbBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etUrl;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvConvert;

  @NonNull
  public final TextView tvSelectVideo;

  /**
   * Reached only from bind once every lookup has returned a view, so the public fields can be read
   * without null checks.
   */
  private ActivityAiDyToRbBinding(@NonNull LinearLayout rootView, @NonNull EditText etUrl,
      @NonNull RecyclerView rvItems, @NonNull TextView tvConvert, @NonNull TextView tvSelectVideo) {
    this.rootView = rootView;
    this.etUrl = etUrl;
    this.rvItems = rvItems;
    this.tvConvert = tvConvert;
    this.tvSelectVideo = tvSelectVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiDyToRbBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are not applied as LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiDyToRbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root, which bind needs, instead of the
    // parent. Attaching it afterwards has the same effect as attaching during inflation.
    View root = inflater.inflate(R.layout.activity_ai_dy_to_rb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiDyToRbBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Example: if rv_items is missing, et_url is found first, then id becomes R.id.rv_items. The
    // break skips the return, and getResourceName turns that id into the name put in the message.
    missingId: {
      id = R.id.et_url;
      EditText etUrl = ViewBindings.findChildViewById(rootView, id);
      if (etUrl == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_convert;
      TextView tvConvert = ViewBindings.findChildViewById(rootView, id);
      if (tvConvert == null) {
        break missingId;
      }

      id = R.id.tv_select_video;
      TextView tvSelectVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectVideo == null) {
        break missingId;
      }

      return new ActivityAiDyToRbBinding((LinearLayout) rootView, etUrl, rvItems, tvConvert,
          tvSelectVideo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
