/*
 * Binds the fragment_audio_layout layout to typed fields: either inflate overload builds the view
 * tree and hands it to bind, which looks up four children by ID and passes them to the private
 * constructor. The resulting object holds the root LinearLayout plus an ImageView, a
 * RelativeLayout and two RecyclerViews, all final, so a binding is fixed once built. bind can also
 * be called directly on a view that was inflated elsewhere.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class FragmentAudioLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final RecyclerView moreMusic;

  @NonNull
  public final RelativeLayout rlEmpty;

  @NonNull
  public final RecyclerView rvAudios;

  private FragmentAudioLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEmpty,
      @NonNull RecyclerView moreMusic, @NonNull RelativeLayout rlEmpty,
      @NonNull RecyclerView rvAudios) {
    this.rootView = rootView;
    this.ivEmpty = ivEmpty;
    this.moreMusic = moreMusic;
    this.rlEmpty = rlEmpty;
    this.rvAudios = rvAudios;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // left to the next step, and a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_audio_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioLayoutBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.iv_empty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.more_music;
      RecyclerView moreMusic = ViewBindings.findChildViewById(rootView, id);
      if (moreMusic == null) {
        break missingId;
      }

      id = R.id.rl_empty;
      RelativeLayout rlEmpty = ViewBindings.findChildViewById(rootView, id);
      if (rlEmpty == null) {
        break missingId;
      }

      id = R.id.rv_audios;
      RecyclerView rvAudios = ViewBindings.findChildViewById(rootView, id);
      if (rvAudios == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, as getRoot promises.
      return new FragmentAudioLayoutBinding((LinearLayout) rootView, ivEmpty, moreMusic, rlEmpty,
          rvAudios);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
