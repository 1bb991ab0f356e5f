/*
 * Wraps the fragment_material_select_search layout. inflate builds it, and bind finds six
 * children: the EditText et_search, the ImageView iv_delete, the RecyclerPreloadView
 * picture_recycler, the SmartRefreshLayout refreshLayout, the FrameLayout rl_search and the
 * TextView tv_ok. Only then does the private constructor store them. Every field of a returned
 * binding is non-null, and getRoot returns the LinearLayout root.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.aldatro.video.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentMaterialSelectSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final RecyclerPreloadView pictureRecycler;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final FrameLayout rlSearch;

  @NonNull
  public final TextView tvOk;

  /**
   * Private, and called only from bind after all six lookups pass. Arguments follow the field
   * order.
   */
  private FragmentMaterialSelectSearchBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etSearch, @NonNull ImageView ivDelete,
      @NonNull RecyclerPreloadView pictureRecycler, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull FrameLayout rlSearch, @NonNull TextView tvOk) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.ivDelete = ivDelete;
    this.pictureRecycler = pictureRecycler;
    this.refreshLayout = refreshLayout;
    this.rlSearch = rlSearch;
    this.tvOk = tvOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMaterialSelectSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMaterialSelectSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching is a separate addView call, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_material_select_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMaterialSelectSearchBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the exception below.
    int id;
    // Lookups go et_search, iv_delete, picture_recycler, refreshLayout, rl_search, tv_ok. For
    // example, if rl_search and tv_ok are both missing, four lookups succeed, the break fires at
    // rl_search, and only R.id.rl_search is named in the exception.
    missingId: {
      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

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

      id = R.id.rl_search;
      FrameLayout rlSearch = ViewBindings.findChildViewById(rootView, id);
      if (rlSearch == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      // The cast requires the inflated root element to be a LinearLayout; any other type raises
      // ClassCastException.
      return new FragmentMaterialSelectSearchBinding((LinearLayout) rootView, etSearch, ivDelete,
          pictureRecycler, refreshLayout, rlSearch, tvOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
