/*
 * Holds direct references to the child views of one inflated layout whose root is a LinearLayout:
 * a TextView, a RelativeLayout and a RecyclerView. Both inflate overloads inflate the layout and
 * pass its root to bind, which can also be called on a view inflated elsewhere. bind resolves
 * every child by id and throws before constructing, so each field is non-null in any instance.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class FragmentMusicFavoriteLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RelativeLayout emptyLayout;

  @NonNull
  public final RecyclerView audiosList;

  private FragmentMusicFavoriteLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyText, @NonNull RelativeLayout emptyLayout,
      @NonNull RecyclerView audiosList) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.emptyLayout = emptyLayout;
    this.audiosList = audiosList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMusicFavoriteLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMusicFavoriteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching stays
    // manual so that bind receives the layout's own root, not the parent. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_music_favorite_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMusicFavoriteLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the throw with id still set to the id being searched, so the error
    // names the first absent view in this order.
    missingId: {
      id = R.id.iv_empty;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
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

      return new FragmentMusicFavoriteLayoutBinding((LinearLayout) rootView, emptyText,
          emptyLayout, audiosList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
