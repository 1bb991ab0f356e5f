/*
 * Binds a LinearLayout-rooted layout holding an EditText, an ImageView, a nested LinearLayout, a
 * RelativeLayout, a RecyclerView and a TextView. inflate creates the view tree and forwards its
 * root to bind. bind finds each of the six children by id and only then calls the private
 * constructor, so a caller holding an instance can use every field without null checks.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class FragmentMusicListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText urlEdit;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final LinearLayout cutRightLayout;

  @NonNull
  public final RelativeLayout emptyLayout;

  @NonNull
  public final RecyclerView audiosList;

  @NonNull
  public final TextView downloadText;

  private FragmentMusicListLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText urlEdit,
      @NonNull ImageView emptyImage, @NonNull LinearLayout cutRightLayout,
      @NonNull RelativeLayout emptyLayout, @NonNull RecyclerView audiosList,
      @NonNull TextView downloadText) {
    this.rootView = rootView;
    this.urlEdit = urlEdit;
    this.emptyImage = emptyImage;
    this.cutRightLayout = cutRightLayout;
    this.emptyLayout = emptyLayout;
    this.audiosList = audiosList;
    this.downloadText = downloadText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMusicListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMusicListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned view is the inflated root itself; if it were
    // true, the inflater would return the parent and bind would search the wrong tree. The manual
    // addView attaches the view when the caller asks for it.
    View root = inflater.inflate(R.layout.fragment_music_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMusicListLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup searches the root's descendants for the id, and the first one not found ends the
    // block early, skipping the remaining lookups and the constructor. For example, if et_url is
    // present and iv_empty is absent, the lookups for ll_cut_right through tv_download never run.
    missingId: {
      id = R.id.et_url;
      EditText urlEdit = ViewBindings.findChildViewById(rootView, id);
      if (urlEdit == null) {
        break missingId;
      }

      id = R.id.iv_empty;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.ll_cut_right;
      LinearLayout cutRightLayout = ViewBindings.findChildViewById(rootView, id);
      if (cutRightLayout == null) {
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

      id = R.id.tv_download;
      TextView downloadText = ViewBindings.findChildViewById(rootView, id);
      if (downloadText == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the root must itself be a LinearLayout for
      // this cast to pass.
      return new FragmentMusicListLayoutBinding((LinearLayout) rootView, urlEdit, emptyImage,
          cutRightLayout, emptyLayout, audiosList, downloadText);
    }
    // Every break from the labelled block lands here, and the message reports the last id tried,
    // which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
