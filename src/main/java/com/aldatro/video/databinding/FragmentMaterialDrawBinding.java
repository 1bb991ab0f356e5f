/*
 * Wraps the fragment_material_draw layout. inflate builds it and passes the root to bind, which
 * finds five children: a RecyclerPreloadView, an EditText, a RecyclerView and two TextViews. Only
 * then does bind call the private constructor, so every field of a returned binding is non-null.
 * getRoot returns the LinearLayout root.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.R;

public final class FragmentMaterialDrawBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerPreloadView aiItems;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final RecyclerView rvPreviews;

  @NonNull
  public final TextView tvRatio;

  @NonNull
  public final TextView tvSureDraw;

  /**
   * Private, and bind is its only caller. tvRatio and tvSureDraw share a type, so their argument
   * order must match the field order or the two views would be swapped without a compile error.
   */
  private FragmentMaterialDrawBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerPreloadView aiItems, @NonNull EditText etContent,
      @NonNull RecyclerView rvPreviews, @NonNull TextView tvRatio, @NonNull TextView tvSureDraw) {
    this.rootView = rootView;
    this.aiItems = aiItems;
    this.etContent = etContent;
    this.rvPreviews = rvPreviews;
    this.tvRatio = tvRatio;
    this.tvSureDraw = tvSureDraw;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMaterialDrawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMaterialDrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here. Attaching is done separately by
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_material_draw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMaterialDrawBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    // Lookups go ai_items, et_content, rv_previews, tv_ratio, tv_sure_draw, and id is set before
    // each. For example, if rv_previews is absent, the first two lookups succeed and the exception
    // names R.id.rv_previews, whatever the later views' state.
    missingId: {
      id = R.id.ai_items;
      RecyclerPreloadView aiItems = ViewBindings.findChildViewById(rootView, id);
      if (aiItems == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.rv_previews;
      RecyclerView rvPreviews = ViewBindings.findChildViewById(rootView, id);
      if (rvPreviews == null) {
        break missingId;
      }

      id = R.id.tv_ratio;
      TextView tvRatio = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio == null) {
        break missingId;
      }

      id = R.id.tv_sure_draw;
      TextView tvSureDraw = ViewBindings.findChildViewById(rootView, id);
      if (tvSureDraw == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The cast requires the root element to be a
      // LinearLayout.
      return new FragmentMaterialDrawBinding((LinearLayout) rootView, aiItems, etContent,
          rvPreviews, tvRatio, tvSureDraw);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
