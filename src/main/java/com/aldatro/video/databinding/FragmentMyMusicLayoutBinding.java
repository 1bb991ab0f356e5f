/*
 * Binds a LinearLayout-rooted layout that contains an AVLoadingIndicatorView from the com.wang.avi
 * library, an EditText, an ImageView, a RelativeLayout and a RecyclerView. The inflate overloads
 * build the tree and delegate to bind. bind resolves the five children by id in a fixed order and
 * either returns a fully populated instance or throws, naming the missing id.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class FragmentMyMusicLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final EditText keywordEdit;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final RelativeLayout emptyLayout;

  @NonNull
  public final RecyclerView audiosList;

  private FragmentMyMusicLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AVLoadingIndicatorView loadingIndicator, @NonNull EditText keywordEdit,
      @NonNull ImageView emptyImage, @NonNull RelativeLayout emptyLayout,
      @NonNull RecyclerView audiosList) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
    this.keywordEdit = keywordEdit;
    this.emptyImage = emptyImage;
    this.emptyLayout = emptyLayout;
    this.audiosList = audiosList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyMusicLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyMusicLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false still applies the parent's layout params.
    // The view is attached afterwards only on request, so a parent is required when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_my_music_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyMusicLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The id variable is reassigned before every lookup so that, after a break, it identifies the
    // view that could not be found. The lookups start with av_loading, so a missing loading
    // indicator is reported before any later child is checked.
    missingId: {
      id = R.id.av_loading;
      // findChildViewById is generic, so its result is assigned straight to the library view type;
      // the element with this id must actually be that type, or a ClassCastException follows.
      AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.et_keyword;
      EditText keywordEdit = ViewBindings.findChildViewById(rootView, id);
      if (keywordEdit == null) {
        break missingId;
      }

      id = R.id.iv_empty;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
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

      return new FragmentMyMusicLayoutBinding((LinearLayout) rootView, loadingIndicator,
          keywordEdit, emptyImage, emptyLayout, audiosList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
