/*
 * Binds a LinearLayout-rooted layout with one RecyclerView, found by the rv_sames id. inflate
 * builds the tree and passes its root to bind.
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

public final class FragmentTransBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView samesList;

  private FragmentTransBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView samesList) {
    this.rootView = rootView;
    this.samesList = samesList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTransBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTransBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_trans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTransBinding bind(@NonNull View rootView) {
    int id;
    // If rv_sames is not among the root's descendants, the break skips the constructor and the
    // exception reports that id by name.
    missingId: {
      id = R.id.rv_sames;
      RecyclerView samesList = ViewBindings.findChildViewById(rootView, id);
      if (samesList == null) {
        break missingId;
      }

      // Reached only after the lookup succeeded, so samesList is never null in a constructed
      // binding.
      return new FragmentTransBinding((LinearLayout) rootView, samesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
