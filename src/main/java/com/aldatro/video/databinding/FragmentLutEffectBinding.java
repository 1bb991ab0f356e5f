/*
 * Wraps the fragment_lut_effect layout, whose only required child is the RecyclerView rv_sames.
 * inflate creates the view tree and bind checks for that child before building the binding.
 * getRoot returns the LinearLayout root.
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

public final class FragmentLutEffectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvSames;

  private FragmentLutEffectBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvSames) {
    this.rootView = rootView;
    this.rvSames = rvSames;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLutEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLutEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null because addView is called on it. When
    // it is false, the parent only shapes the layout params the inflater gives the root.
    View root = inflater.inflate(R.layout.fragment_lut_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLutEffectBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.rv_sames;
      RecyclerView rvSames = ViewBindings.findChildViewById(rootView, id);
      if (rvSames == null) {
        break missingId;
      }

      // Reached only when rv_sames was found. The cast requires the root element to be a
      // LinearLayout; any other type raises ClassCastException.
      return new FragmentLutEffectBinding((LinearLayout) rootView, rvSames);
    }
    // With a single lookup, id can only be R.id.rv_sames here, so the message always names that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
