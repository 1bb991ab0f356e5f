/*
 * Binds the activity_develop layout, a FrameLayout root around one RecyclerView with id
 * rv_develop_item. inflate creates the root and calls bind. bind finds the list and builds the
 * binding, or throws NullPointerException naming the id if it is absent.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityDevelopBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView developItemList;

  private ActivityDevelopBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView developItemList) {
    this.rootView = rootView;
    this.developItemList = developItemList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevelopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevelopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflation by addView, so a true value needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_develop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDevelopBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // With a single lookup, the only way to leave this block without returning is a missing
    // rv_develop_item.
    missingId: {
      id = R.id.rv_develop_item;
      RecyclerView developItemList = ViewBindings.findChildViewById(rootView, id);
      if (developItemList == null) {
        break missingId;
      }

      // Casting to FrameLayout fails with ClassCastException if the layout's root is another type.
      return new ActivityDevelopBinding((FrameLayout) rootView, developItemList);
    }
    // Names the id as package:type/entry, e.g. com.aldatro.video:id/rv_develop_item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
