/*
 * Binds the activity_select_func layout to a typed holder whose one checked child is the
 * RecyclerView with id rv_funcs. Both inflate overloads build the view tree and hand its root to
 * bind. bind looks up the list and throws with the resource name of the missing id, or else wraps
 * the root and the list in a new instance.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivitySelectFuncBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView funcList;

  private ActivitySelectFuncBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView funcList) {
    this.rootView = rootView;
    this.funcList = funcList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectFuncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectFuncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take LayoutParams from parent without attaching;
    // attaching happens below by hand, so attachToParent true with a null parent calls addView on
    // null.
    View root = inflater.inflate(R.layout.activity_select_func, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectFuncBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.rv_funcs;
      RecyclerView funcList = ViewBindings.findChildViewById(rootView, id);
      if (funcList == null) {
        break missingId;
      }

      return new ActivitySelectFuncBinding((LinearLayout) rootView, funcList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
