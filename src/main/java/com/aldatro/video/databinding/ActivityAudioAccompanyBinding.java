/*
 * Inflates R.layout.activity_audio_accompany and binds two LinearLayouts and a RecyclerView
 * beneath a LinearLayout root. bind is the single point that checks all three ids and creates the
 * holder, and both inflate overloads end there.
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

public final class ActivityAudioAccompanyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llAccompany;

  @NonNull
  public final LinearLayout llVoice;

  @NonNull
  public final RecyclerView rvItems;

  private ActivityAudioAccompanyBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llAccompany, @NonNull LinearLayout llVoice,
      @NonNull RecyclerView rvItems) {
    this.rootView = rootView;
    this.llAccompany = llAccompany;
    this.llVoice = llVoice;
    this.rvItems = rvItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioAccompanyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioAccompanyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false keeps the layout root as the return value.
    // If attachToParent is true, parent cannot be null.
    View root = inflater.inflate(R.layout.activity_audio_accompany, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioAccompanyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The order is ll_accompany, ll_voice, rv_items. A layout lacking only rv_items passes two
    // checks and then throws naming rv_items.
    missingId: {
      id = R.id.ll_accompany;
      LinearLayout llAccompany = ViewBindings.findChildViewById(rootView, id);
      if (llAccompany == null) {
        break missingId;
      }

      id = R.id.ll_voice;
      LinearLayout llVoice = ViewBindings.findChildViewById(rootView, id);
      if (llVoice == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityAudioAccompanyBinding((LinearLayout) rootView, llAccompany, llVoice,
          rvItems);
    }
    // Runs only after a break, with id still set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
