/*
 * Binds the drafts list layout: inflate builds the view tree from R.layout.drafts_list_layout,
 * then bind looks up a button, an empty-state LinearLayout, a TextView and a RecyclerView by id
 * and keeps them in final fields. Callers reach the root FrameLayout through getRoot. A binding is
 * built only once every child view is found; otherwise bind throws a NullPointerException naming
 * the absent id.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class DraftsListLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final Button btnCz;

  @NonNull
  public final LinearLayout rlEmpty;

  @NonNull
  public final RecyclerView rvAudios;

  @NonNull
  public final TextView tvEmpty;

  private DraftsListLayoutBinding(@NonNull FrameLayout root, @NonNull Button btnCz,
      @NonNull LinearLayout rlEmpty, @NonNull RecyclerView rvAudios, @NonNull TextView tvEmpty) {
    this.root = root;
    this.btnCz = btnCz;
    this.rlEmpty = rlEmpty;
    this.rvAudios = rvAudios;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static DraftsListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DraftsListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; when attachToParent is true the root is added by hand next,
    // which needs a non-null parent or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.drafts_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DraftsListLayoutBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    // Lookups run in a fixed order, so the first absent id is the one reported, e.g. R.id.rl_empty
    // when btn_cz exists but rl_empty does not.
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

      id = R.id.rv_audios;
      RecyclerView rvAudios = ViewBindings.findChildViewById(rootView, id);
      if (rvAudios == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The layout's root must be a FrameLayout, or this cast throws ClassCastException.
      return new DraftsListLayoutBinding((FrameLayout) rootView, btnCz, rlEmpty, rvAudios, tvEmpty);
    }
    // getResourceName turns the numeric id left in id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
