/*
 * Wraps the fragment_material_img_select layout. inflate builds it, and bind finds the
 * RecyclerPreloadView picture_recycler, the SmartRefreshLayout refreshLayout and the TextView
 * tv_empty. The private constructor stores them only once all three are present, so none of a
 * returned binding's fields is null. getRoot returns the LinearLayout root.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentMaterialImgSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerPreloadView pictureRecycler;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TextView tvEmpty;

  private FragmentMaterialImgSelectBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerPreloadView pictureRecycler, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.pictureRecycler = pictureRecycler;
    this.refreshLayout = refreshLayout;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMaterialImgSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMaterialImgSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. When attachToParent is true, addView is
    // called on the parent, so it must be non-null.
    View root = inflater.inflate(R.layout.fragment_material_img_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMaterialImgSelectBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    // Lookups go picture_recycler, refreshLayout, tv_empty. The refresh layout's id is
    // R.id.refreshLayout, without underscores, so that exact spelling must stay in the layout. If
    // only tv_empty is missing, the first two lookups succeed and id holds R.id.tv_empty when the
    // block is left.
    missingId: {
      id = R.id.picture_recycler;
      RecyclerPreloadView pictureRecycler = ViewBindings.findChildViewById(rootView, id);
      if (pictureRecycler == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast requires the inflated root element to be a LinearLayout.
      return new FragmentMaterialImgSelectBinding((LinearLayout) rootView, pictureRecycler,
          refreshLayout, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
