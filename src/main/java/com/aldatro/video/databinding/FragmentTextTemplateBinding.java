/*
 * Binds a LinearLayout-rooted layout holding a single RecyclerView. Either inflate overload
 * inflates the layout and calls bind, which finds the RecyclerView by id and constructs the
 * binding only if it exists.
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

public final class FragmentTextTemplateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView samesList;

  private FragmentTextTemplateBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView samesList) {
    this.rootView = rootView;
    this.samesList = samesList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTextTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTextTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root for bind; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_text_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTextTemplateBinding bind(@NonNull View rootView) {
    int id;
    // With only one required child, a missing rv_sames is the only way to reach the throw, and its
    // resource name appears in the message.
    missingId: {
      id = R.id.rv_sames;
      RecyclerView samesList = ViewBindings.findChildViewById(rootView, id);
      if (samesList == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new FragmentTextTemplateBinding((LinearLayout) rootView, samesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
