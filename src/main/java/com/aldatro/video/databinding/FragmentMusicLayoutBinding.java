/*
 * Wraps a layout whose root is a LinearLayout and whose children include an ImageView, a
 * RelativeLayout and two separate RecyclerViews, each looked up by its own id. Instances come only
 * from bind, called directly or through inflate, and bind guarantees that every child was found.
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

public final class FragmentMusicLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final RecyclerView moreMusicList;

  @NonNull
  public final RelativeLayout emptyLayout;

  @NonNull
  public final RecyclerView audiosList;

  private FragmentMusicLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView emptyImage, @NonNull RecyclerView moreMusicList,
      @NonNull RelativeLayout emptyLayout, @NonNull RecyclerView audiosList) {
    this.rootView = rootView;
    this.emptyImage = emptyImage;
    this.moreMusicList = moreMusicList;
    this.emptyLayout = emptyLayout;
    this.audiosList = audiosList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMusicLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates without a parent, so the root gets no layout params from a
    // container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMusicLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_music_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMusicLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. If more_music is missing while iv_empty is found, id holds
    // R.id.more_music when the block exits, and the thrown message ends with that view's resource
    // name in package:id/more_music form.
    missingId: {
      id = R.id.iv_empty;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.more_music;
      RecyclerView moreMusicList = ViewBindings.findChildViewById(rootView, id);
      if (moreMusicList == null) {
        break missingId;
      }

      id = R.id.rl_empty;
      RelativeLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.rv_audios;
      RecyclerView audiosList = ViewBindings.findChildViewById(rootView, id);
      if (audiosList == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; a root of another type
      // throws ClassCastException here, after all children were found.
      return new FragmentMusicLayoutBinding((LinearLayout) rootView, emptyImage, moreMusicList,
          emptyLayout, audiosList);
    }
    // getResourceName turns the numeric id back into its readable name, so the exception
    // identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
