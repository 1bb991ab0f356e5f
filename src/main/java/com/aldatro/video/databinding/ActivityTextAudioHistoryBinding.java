/*
 * Binds the activity_text_audio_history layout, which has a LinearLayout root and one required
 * RecyclerView, rv_tts_result. The inflate overloads inflate without attaching, optionally add the
 * root to the parent, then call bind.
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

public final class ActivityTextAudioHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvTtsResult;

  private ActivityTextAudioHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvTtsResult) {
    this.rootView = rootView;
    this.rvTtsResult = rvTtsResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextAudioHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextAudioHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_text_audio_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs even when the root was just added to parent, so a missing rv_tts_result throws
    // after the parent already holds the root.
    return bind(root);
  }

  @NonNull
  public static ActivityTextAudioHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Set before the lookup so the error path below can turn it into a resource name.
      id = R.id.rv_tts_result;
      RecyclerView rvTtsResult = ViewBindings.findChildViewById(rootView, id);
      if (rvTtsResult == null) {
        break missingId;
      }

      // Casting here means the layout's root must be a LinearLayout; otherwise bind ends with
      // ClassCastException rather than the missing-view error.
      return new ActivityTextAudioHistoryBinding((LinearLayout) rootView, rvTtsResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
