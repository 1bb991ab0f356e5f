/*
 * Wraps the fragment_material_video_select layout. inflate builds it, and bind finds the
 * RecyclerPreloadView picture_recycler, the SmartRefreshLayout refreshLayout and the TextView
 * tv_empty. The private constructor stores them only once all three are found. It looks up the
 * same three ids as FragmentMaterialImgSelectBinding, but its root is a FrameLayout, which getRoot
 * returns.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentMaterialVideoSelectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerPreloadView pictureRecycler;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TextView tvEmpty;

  private FragmentMaterialVideoSelectBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerPreloadView pictureRecycler, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.pictureRecycler = pictureRecycler;
    this.refreshLayout = refreshLayout;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMaterialVideoSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMaterialVideoSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. When attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_material_video_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMaterialVideoSelectBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    // Lookups go picture_recycler, refreshLayout, tv_empty, with id set before each. If
    // refreshLayout is the first view absent, id holds R.id.refreshLayout at the break and the
    // message names it, even when tv_empty is also missing.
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

      // Unlike the image-select binding, the cast here requires the root element to be a
      // FrameLayout; a LinearLayout root would raise ClassCastException.
      return new FragmentMaterialVideoSelectBinding((FrameLayout) rootView, pictureRecycler,
          refreshLayout, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
