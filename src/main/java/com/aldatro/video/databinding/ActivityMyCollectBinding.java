/*
 * Binds the collection screen's layout, a list and a no-collected placeholder, to two typed fields
 * under a RelativeLayout root. inflate builds R.layout.activity_my_collect and hands the root to
 * bind. bind requires both children and throws, naming the first missing one.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityMyCollectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView rvSames;

  @NonNull
  public final LinearLayout tvNoCollected;

  private ActivityMyCollectBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView rvSames, @NonNull LinearLayout tvNoCollected) {
    this.rootView = rootView;
    this.rvSames = rvSames;
    this.tvNoCollected = tvNoCollected;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyCollectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyCollectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the new root, not parent, comes back and goes to bind.
    View root = inflater.inflate(R.layout.activity_my_collect, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyCollectBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A missing rv_sames stops the search before tv_no_collected is checked, so at most one id is
    // ever reported.
    missingId: {
      id = R.id.rv_sames;
      RecyclerView rvSames = ViewBindings.findChildViewById(rootView, id);
      if (rvSames == null) {
        break missingId;
      }

      id = R.id.tv_no_collected;
      LinearLayout tvNoCollected = ViewBindings.findChildViewById(rootView, id);
      if (tvNoCollected == null) {
        break missingId;
      }

      // Unlike the LinearLayout-rooted bindings, this one casts to RelativeLayout, so bind throws
      // ClassCastException if the view passed in is any other class.
      return new ActivityMyCollectBinding((RelativeLayout) rootView, rvSames, tvNoCollected);
    }
    // Looks up the full resource name of whichever id failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
