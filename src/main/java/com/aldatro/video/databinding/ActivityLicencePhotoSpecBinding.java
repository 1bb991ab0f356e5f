/*
 * Binds the licence photo spec screen to six typed fields: a search box with its clear icon, a tab
 * row, a RecyclerView list, an empty-state label and a close icon. inflate creates the layout's
 * view tree and passes it to bind, which can also wrap a tree inflated elsewhere. bind fetches
 * every view under the root and builds the binding only when all six exist, otherwise it throws
 * with the missing id.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityLicencePhotoSpecBinding implements ViewBinding {
  /**
   * Private root, exposed only by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivSearchClear;

  @NonNull
  public final LinearLayout llTabs;

  @NonNull
  public final RecyclerView rvSpecs;

  @NonNull
  public final TextView tvEmpty;

  private ActivityLicencePhotoSpecBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etSearch, @NonNull ImageView ivClose, @NonNull ImageView ivSearchClear,
      @NonNull LinearLayout llTabs, @NonNull RecyclerView rvSpecs, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.ivClose = ivClose;
    this.ivSearchClear = ivSearchClear;
    this.llTabs = llTabs;
    this.rvSpecs = rvSpecs;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicencePhotoSpecBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, returning a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicencePhotoSpecBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the new root rather than the parent, which is what
    // bind expects. The parent still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.activity_licence_photo_spec, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicencePhotoSpecBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order written, and the first null breaks out of this block with id naming
    // that view.
    missingId: {
      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_search_clear;
      ImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClear == null) {
        break missingId;
      }

      id = R.id.ll_tabs;
      LinearLayout llTabs = ViewBindings.findChildViewById(rootView, id);
      if (llTabs == null) {
        break missingId;
      }

      id = R.id.rv_specs;
      // The result is cast to RecyclerView, so a view of another class with this id throws
      // ClassCastException instead of returning null.
      RecyclerView rvSpecs = ViewBindings.findChildViewById(rootView, id);
      if (rvSpecs == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other root type fails this cast even though every
      // lookup passed.
      return new ActivityLicencePhotoSpecBinding((LinearLayout) rootView, etSearch, ivClose,
          ivSearchClear, llTabs, rvSpecs, tvEmpty);
    }
    // Example: if et_search, iv_close and iv_search_clear are found but ll_tabs is not, id is
    // R.id.ll_tabs, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
