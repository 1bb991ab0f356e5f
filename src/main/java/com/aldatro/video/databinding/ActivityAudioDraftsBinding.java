/*
 * Inflates R.layout.activity_audio_drafts and binds a Button, a LinearLayout, a RecyclerView and a
 * TextView under a RelativeLayout root. inflate delegates to bind, which looks up all four ids and
 * returns a holder only if every one resolves, throwing a NullPointerException that names the
 * first missing id.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityAudioDraftsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCz;

  /**
   * Typed as LinearLayout, so the rl_empty view must be one for bind to succeed.
   */
  @NonNull
  public final LinearLayout rlEmpty;

  @NonNull
  public final RecyclerView rvSames;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Callable only from bind, after all four views have been found.
   */
  private ActivityAudioDraftsBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCz,
      @NonNull LinearLayout rlEmpty, @NonNull RecyclerView rvSames, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnCz = btnCz;
    this.rlEmpty = rlEmpty;
    this.rvSames = rvSames;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioDraftsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioDraftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root. addView then attaches it, which requires
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_audio_drafts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioDraftsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Checks btn_cz, rl_empty, rv_sames and tv_empty in turn. For example, if rl_empty is missing,
    // btn_cz is found, id is R.id.rl_empty at the break, and the message names rl_empty.
    missingId: {
      id = R.id.btn_cz;
      Button btnCz = ViewBindings.findChildViewById(rootView, id);
      if (btnCz == null) {
        break missingId;
      }

      id = R.id.rl_empty;
      LinearLayout rlEmpty = ViewBindings.findChildViewById(rootView, id);
      if (rlEmpty == null) {
        break missingId;
      }

      id = R.id.rv_sames;
      RecyclerView rvSames = ViewBindings.findChildViewById(rootView, id);
      if (rvSames == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // getRoot returns RelativeLayout, so this cast requires a RelativeLayout root element.
      return new ActivityAudioDraftsBinding((RelativeLayout) rootView, btnCz, rlEmpty, rvSames,
          tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
