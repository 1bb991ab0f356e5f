/*
 * Binds a layout whose root is a RelativeLayout and that holds a Button, a SwipeRefreshLayout and
 * a RecyclerView. inflate creates the tree and hands the root to bind. bind resolves the three
 * children by id and throws if one is missing, so the fields are never null.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class FragmentSameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button refreshButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RecyclerView samesList;

  private FragmentSameBinding(@NonNull RelativeLayout rootView, @NonNull Button refreshButton,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RecyclerView samesList) {
    this.rootView = rootView;
    this.refreshButton = refreshButton;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.samesList = samesList;
  }

  /**
   * The return type is narrowed to RelativeLayout, matching the cast in bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached with the parent supplied keeps the parent's layout params and makes the
    // inflater return the layout root. addView attaches that root only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_same, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSameBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first missing id. For example, if btn_refresh exists but
    // mSwipeRefreshLayout does not, id remains R.id.mSwipeRefreshLayout and rv_sames is never
    // searched.
    missingId: {
      id = R.id.btn_refresh;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.mSwipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.rv_sames;
      RecyclerView samesList = ViewBindings.findChildViewById(rootView, id);
      if (samesList == null) {
        break missingId;
      }

      // The root element must be a RelativeLayout for this cast to succeed.
      return new FragmentSameBinding((RelativeLayout) rootView, refreshButton, swipeRefreshLayout,
          samesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
